/*
 * Shows WhereAmIFragment, from this package, through FragmentHolderActivity with the intent's
 * extras.
 */
package com.garmerex.hzd.whereami;

import androidx.fragment.app.Fragment;

import com.garmerex.hzd.FragmentHolderActivity;

public class WhereAmIActivity extends FragmentHolderActivity
{
	@Override protected Class<? extends Fragment> getFragmentClass()
	{
		return WhereAmIFragment.class;
	}
}
