// Stands in for the storm framework: the app file, with the vector (the drawer's tab collection) and the map of pages.
package com.garmerex.storm.ui.model;

import android.net.Uri;

import com.garmerex.storm.ui.model.descriptor.PageDescriptor;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public class App
{
	@Getter
	private String vector;
	private List<PageDescriptor> map = new ArrayList<>();

	public PageDescriptor findPageDescriptor(Uri uri)
	{
		for (PageDescriptor descriptor : map)
		{
			if (uri.toString().equals(descriptor.getSrc()))
			{
				return descriptor;
			}
		}

		return null;
	}
}
