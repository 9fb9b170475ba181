// Stands in for the storm framework: an ImageView that shows a content image list.
package com.garmerex.storm.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.storm.ui.model.property.ImageProperty;

import java.util.ArrayList;

public class ImageView extends android.widget.ImageView
{
	public ImageView(Context context)
	{
		super(context);
	}

	public ImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void populate(ArrayList<ImageProperty> images)
	{
		ImageHelper.displayImage(this, images);
	}
}
