package com.garmerex.hzd;

import androidx.fragment.app.Fragment;

import com.garmerex.hzd.fragment.LanguageFragment;
import com.garmerex.hzd.fragment.SettingsFragment;

/**
 * The settings, or with switching_language the content's languages to pick from
 */
public class SettingsActivity extends FragmentHolderActivity
{
	@Override protected Class<? extends Fragment> getFragmentClass()
	{
		return getIntent().getBooleanExtra("switching_language", false) ? LanguageFragment.class : SettingsFragment.class;
	}
}
