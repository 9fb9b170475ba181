// Stands in for the storm framework: shows the first image of a content image list.
package com.garmerex.storm.ui.lib.helper;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.model.property.ImageProperty;

import java.io.InputStream;
import java.util.ArrayList;

public class ImageHelper
{
	/**
	 * A cache:// image is read from the content bundle, any other through the image loader; no image clears the view.
	 */
	public static void displayImage(ImageView view, ArrayList<ImageProperty> images)
	{
		if (images == null || images.isEmpty() || images.get(0).getSrc() == null)
		{
			view.setImageDrawable(null);
			return;
		}

		String src = images.get(0).getSrc();

		if (!src.startsWith("cache://"))
		{
			UiSettings.getInstance().getImageLoader().displayImage(src, view);
			return;
		}

		try (InputStream in = UiSettings.getInstance().getFileFactory().loadFromUri(Uri.parse(src)))
		{
			view.setImageBitmap(BitmapFactory.decodeStream(in));
		}
		catch (Exception e)
		{
			view.setImageDrawable(null);
		}
	}
}
