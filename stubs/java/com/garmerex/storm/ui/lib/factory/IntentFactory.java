// Stands in for the storm framework: finds how to show a page, through the registered IntentProvider.
package com.garmerex.storm.ui.lib.factory;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.fragment.StormFragment;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;
import com.garmerex.storm.ui.model.page.Page;

public class IntentFactory
{
	/**
	 * A fragment given no arguments gets the page's URI (stormui.uri) as its argument.
	 */
	public FragmentIntent getFragmentIntentForPageDescriptor(PageDescriptor descriptor)
	{
		FragmentIntent intent = UiSettings.getInstance().getIntentProvider().provideFragmentIntentForPageDescriptor(descriptor);

		if (intent != null && intent.getArguments() == null)
		{
			Bundle arguments = new Bundle();
			arguments.putString(StormFragment.ARG_URI, descriptor.getSrc());
			intent.setArguments(arguments);
		}

		return intent;
	}

	public FragmentIntent getFragmentIntentForPageUri(Uri uri)
	{
		PageDescriptor descriptor = findDescriptor(uri);
		return descriptor != null ? getFragmentIntentForPageDescriptor(descriptor) : null;
	}

	public Intent getIntentForPageUri(Context context, Uri uri)
	{
		PageDescriptor descriptor = findDescriptor(uri);
		return descriptor != null ? UiSettings.getInstance().getIntentProvider().provideIntentForPageDescriptor(context, descriptor) : null;
	}

	/**
	 * The app's map entry for the URI, or else the page's own "class" read from its file; null for no page.
	 */
	private PageDescriptor findDescriptor(Uri uri)
	{
		PageDescriptor descriptor = UiSettings.getInstance().getApp().findPageDescriptor(uri);

		if (descriptor == null && "storm".equals(uri.getScheme()))
		{
			descriptor = new PageDescriptor(uri.toString(), null);
		}

		if (descriptor == null)
		{
			Page page = UiSettings.getInstance().getViewBuilder().buildPage(uri);
			descriptor = page != null ? new PageDescriptor(uri.toString(), page.getClassName()) : null;
		}

		return descriptor;
	}
}
