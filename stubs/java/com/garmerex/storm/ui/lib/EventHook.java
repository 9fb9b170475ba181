// Stands in for the storm framework: hears pages opening and links being followed.
package com.garmerex.storm.ui.lib;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.page.Page;
import com.garmerex.storm.ui.model.property.LinkProperty;

public class EventHook
{
	public void onPageOpened(Context context, Fragment fragment, Page page)
	{
	}

	public void onViewLinkedClicked(View view, Model model, LinkProperty link)
	{
	}
}
