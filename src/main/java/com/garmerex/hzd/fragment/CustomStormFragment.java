/*
 * Extends the storm page fragment so it listens on the shared event bus from activity creation
 * until destruction, logs the page opening to analytics, and refreshes its list adapter whenever a
 * badge is earned.
 */
package com.garmerex.hzd.fragment;

import android.os.Bundle;

import com.garmerex.hzd.MainActivity;
import com.garmerex.lib.event.BadgeAchievedEvent;
import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.lib.helper.BusHelper;
import com.garmerex.storm.ui.fragment.StormFragment;
import com.squareup.otto.Subscribe;

public class CustomStormFragment extends StormFragment
{

	//region Lifecycle
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Registered after the parent's setup; the registration is undone in onDestroy.
		BusHelper.getInstance().register(this);
		if (getActivity() != null && getActivity().getTitle() != null && page != null)
		{
			AnalyticsHelper.onPageOpened(getActivity(), getActivity().getTitle().toString(), page.getId());
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		BusHelper.getInstance().unregister(this);
	}
	//endregion

	//region Title
	@Override
	public void setTitle()
	{
		// Under MainActivity the inherited title is not applied.
		if(!(getActivity() instanceof MainActivity))
			super.setTitle();
	}
	//endregion

	//region Update
	@Subscribe
	public void onBadgeAchieved(BadgeAchievedEvent event)
	{
		getAdapter().notifyDataSetChanged();
	}
	//endregion

}
