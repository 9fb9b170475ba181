/*
 * Shows MonitoredLocationDetailsFragment, with the intent's extras as its arguments, through
 * FragmentHolderActivity.
 */
package com.garmerex.hzd.location;

import androidx.fragment.app.Fragment;

import com.garmerex.hzd.FragmentHolderActivity;
import com.garmerex.hzd.location.fragment.MonitoredLocationDetailsFragment;

public class MonitoredLocationDetailsActivity extends FragmentHolderActivity
{
	@Override protected Class<? extends Fragment> getFragmentClass()
	{
		return MonitoredLocationDetailsFragment.class;
	}
}
