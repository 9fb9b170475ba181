/*
 * Turns page descriptors into fragment or activity intents for this app. A handful of known page
 * sources are matched first and mapped directly. Anything else goes to a DefaultIntentProvider,
 * whose StormFragment and StormActivity targets are swapped for CustomStormFragment and
 * CustomStormActivity, and other default results are discarded.
 */
package com.garmerex.lib.factory;

import android.content.Context;
import android.content.Intent;

import com.garmerex.hzd.CustomStormActivity;
import com.garmerex.hzd.SettingsActivity;
import com.garmerex.hzd.feed.fragment.AlertFeedFragment;
import com.garmerex.hzd.feed.fragment.MonitoredLocationsFragment;
import com.garmerex.hzd.fragment.CustomStormFragment;
import com.garmerex.hzd.fragment.CustomStormQuizLoseFragment;
import com.garmerex.hzd.fragment.CustomStormQuizWinFragment;
import com.garmerex.hzd.toolkit.ToolkitActivity;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.activity.StormActivity;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.fragment.StormFragment;
import com.garmerex.storm.ui.fragment.StormTopTabsFragment;
import com.garmerex.storm.ui.lib.provider.DefaultIntentProvider;
import com.garmerex.storm.ui.lib.provider.IntentProvider;
import com.garmerex.storm.ui.lib.resolver.ViewResolver;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;
import com.garmerex.storm.ui.model.page.TabbedPageCollection;

public class AppIntentProvider extends IntentProvider
{
	@Override
	public FragmentIntent provideFragmentIntentForPageDescriptor(PageDescriptor descriptor)
	{
		// The resolver registered for the descriptor's type yields its model class; model stays
		// null when no resolver exists, and it is used only by the tabbed-collection check below.
		ViewResolver resolver = UiSettings.getInstance().getViewResolvers().get(descriptor.getType());
		Class model = resolver != null ? resolver.resolveModel() : null;

		if ("app://native/pages/hub".equalsIgnoreCase(descriptor.getSrc())) {
			return new FragmentIntent(AlertFeedFragment.class);
		} else if ("app://native/pages/locations".equalsIgnoreCase(descriptor.getSrc())) {
			return new FragmentIntent(MonitoredLocationsFragment.class);
		} else if (descriptor.getSrc().equals("storm://pages/quiz_lose")) {
			return new FragmentIntent(CustomStormQuizLoseFragment.class);
		} else if (descriptor.getSrc().equals("storm://pages/quiz_win")) {
			return new FragmentIntent(CustomStormQuizWinFragment.class);
		} else if (TabbedPageCollection.class == model) {
			return new FragmentIntent(StormTopTabsFragment.class);
		} else {
			// Only a default result whose fragment is StormFragment or a subclass survives,
			// rebuilt as CustomStormFragment with the same title and arguments; a null result or
			// any other fragment class ends at the final return null.
			FragmentIntent fragmentIntent = new DefaultIntentProvider().provideFragmentIntentForPageDescriptor(descriptor);
			if (fragmentIntent != null && StormFragment.class.isAssignableFrom(fragmentIntent.getFragment())) {
				return new FragmentIntent(
					CustomStormFragment.class,
					fragmentIntent.getTitle(),
					fragmentIntent.getArguments()
				);
			}
		}

		return null;
	}

	@Override
	public Intent provideIntentForPageDescriptor(Context context, PageDescriptor descriptor)
	{
		if ("app://native/pages/language_switch".equalsIgnoreCase(descriptor.getSrc())) {
			Intent intent = new Intent(context, SettingsActivity.class);
			intent.putExtra("switching_language", true);
			return intent;
		} else if ("app://native/pages/toolkit".equalsIgnoreCase(descriptor.getSrc())) {
			return new Intent(context, ToolkitActivity.class);
		} else {
			return defaultIntent(context, descriptor);
		}
	}

	/**
	 * Returns a CustomStormActivity intent only when the default provider targets StormActivity; a
	 * null default intent, one without a component, or one for another class all give null.
	 */
	private Intent defaultIntent(Context context, PageDescriptor descriptor)
	{
		Intent intent = new DefaultIntentProvider().provideIntentForPageDescriptor(context, descriptor);

		if (intent != null) {
			Intent fixedIntent = null;

			// Change class from StormActivity to CustomStormActivity
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(StormActivity.class.getName())) {
				// The replacement starts fresh: only the extras are carried over below, not the
				// original intent's action, data or flags.
				fixedIntent = new Intent(context, CustomStormActivity.class);
			}

			if (fixedIntent != null) {
				if (intent.getExtras() != null) {
					fixedIntent.putExtras(intent.getExtras());
				}

				return fixedIntent;
			}
		}

		return null;
	}
}
