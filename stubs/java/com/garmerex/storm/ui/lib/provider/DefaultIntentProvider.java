// Stands in for the storm framework: shows a page in the fragment registered for its model, hosted by StormActivity.
package com.garmerex.storm.ui.lib.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.activity.StormActivity;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.fragment.StormFragment;
import com.garmerex.storm.ui.lib.resolver.ViewResolver;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;

public class DefaultIntentProvider extends IntentProvider
{
	@Override
	public FragmentIntent provideFragmentIntentForPageDescriptor(PageDescriptor descriptor)
	{
		ViewResolver resolver = UiSettings.getInstance().getViewResolvers().get(descriptor.getType());
		Class<? extends Fragment> fragment = resolver != null ? UiSettings.getInstance().getPageFragments().get(resolver.resolveModel()) : null;

		Bundle arguments = new Bundle();
		arguments.putString(StormFragment.ARG_URI, descriptor.getSrc());
		return new FragmentIntent(fragment != null ? fragment : StormFragment.class, null, arguments);
	}

	@Override
	public Intent provideIntentForPageDescriptor(Context context, PageDescriptor descriptor)
	{
		return new Intent(context, StormActivity.class).putExtra(StormFragment.ARG_URI, descriptor.getSrc());
	}
}
