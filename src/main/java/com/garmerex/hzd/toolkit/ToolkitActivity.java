/*
 * Shows ToolkitFragment, with the intent's extras as its arguments, through
 * FragmentHolderActivity.
 */
package com.garmerex.hzd.toolkit;

import androidx.fragment.app.Fragment;

import com.garmerex.hzd.FragmentHolderActivity;
import com.garmerex.hzd.toolkit.fragment.ToolkitFragment;

public class ToolkitActivity extends FragmentHolderActivity
{
	@Override protected Class<? extends Fragment> getFragmentClass()
	{
		return ToolkitFragment.class;
	}
}
