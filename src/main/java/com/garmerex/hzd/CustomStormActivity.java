package com.garmerex.hzd;

import com.garmerex.storm.ui.activity.StormActivity;

/**
 * The app's page activity: AppIntentProvider moves the extras of storm's default page intent onto it.
 */
public class CustomStormActivity extends StormActivity
{
}
