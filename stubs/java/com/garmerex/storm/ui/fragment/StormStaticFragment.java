// Stands in for the storm framework: a list page shown inside another screen, scrolling with it.
package com.garmerex.storm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StormStaticFragment extends StormFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		recyclerView.setNestedScrollingEnabled(false);
		return view;
	}

	@Override
	public void setTitle()
	{
	}
}
