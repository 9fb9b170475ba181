package com.garmerex.hzd;

import androidx.fragment.app.Fragment;

import com.garmerex.hzd.fragment.SettingsFragment;

public class SettingsActivity extends FragmentHolderActivity
{
	@Override protected Class<? extends Fragment> getFragmentClass()
	{
		return SettingsFragment.class;
	}
}
