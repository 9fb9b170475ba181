/*
 * Shows MonitoredLocationNotificationsFragment, with the intent's extras as its arguments, through
 * FragmentHolderActivity.
 */
package com.garmerex.hzd.location;

import androidx.fragment.app.Fragment;

import com.garmerex.hzd.FragmentHolderActivity;
import com.garmerex.hzd.location.fragment.MonitoredLocationNotificationsFragment;

public class MonitoredLocationNotificationsActivity extends FragmentHolderActivity
{
	@Override protected Class<? extends Fragment> getFragmentClass()
	{
		return MonitoredLocationNotificationsFragment.class;
	}
}
