// Stands in for the storm framework: decides which fragment or activity shows a page.
package com.garmerex.storm.ui.lib.provider;

import android.content.Context;
import android.content.Intent;

import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;

public abstract class IntentProvider
{
	public abstract FragmentIntent provideFragmentIntentForPageDescriptor(PageDescriptor descriptor);

	public abstract Intent provideIntentForPageDescriptor(Context context, PageDescriptor descriptor);
}
