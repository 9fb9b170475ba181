// Stand-in for the image loader fork's Flickr photo search: the service can't be reached here, so the search
// for a photo near a point finds none and the loader shows the options' fail image.
package com.nostra13.universalimageloader.core.helper;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.handlers.SchemeHandler;

import java.io.InputStream;

public class FlickrServiceHelper extends SchemeHandler
{
	public static final String SCHEME = "flickr";

	public static String getUriForLocation(double latitude, double longitude)
	{
		return SCHEME + "://" + latitude + "," + longitude;
	}

	@Override public InputStream getStreamForPath(Context context, String uri, Object extra, int viewWidth, int viewHeight)
	{
		return null;
	}
}
