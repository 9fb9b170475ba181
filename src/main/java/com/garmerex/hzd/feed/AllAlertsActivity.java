/*
 * Shows AllAlertFeedFragment, with the intent's extras as its arguments, through
 * FragmentHolderActivity.
 */
package com.garmerex.hzd.feed;

import androidx.fragment.app.Fragment;

import com.garmerex.hzd.FragmentHolderActivity;
import com.garmerex.hzd.feed.fragment.AllAlertFeedFragment;

public class AllAlertsActivity extends FragmentHolderActivity
{
	@Override protected Class<? extends Fragment> getFragmentClass()
	{
		return AllAlertFeedFragment.class;
	}
}
