/*
 * Shows MapDetailFragment, with the intent's extras as its arguments, through
 * FragmentHolderActivity.
 */
package com.garmerex.hzd.location;

import androidx.fragment.app.Fragment;

import com.garmerex.hzd.FragmentHolderActivity;
import com.garmerex.hzd.location.fragment.MapDetailFragment;

public class MapDetailActivity extends FragmentHolderActivity
{
	@Override protected Class<? extends Fragment> getFragmentClass()
	{
		return MapDetailFragment.class;
	}
}
