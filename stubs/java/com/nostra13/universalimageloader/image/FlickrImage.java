// Stand-in for the image loader fork's FlickrImage: a Flickr photo near a point (see FlickrServiceHelper).
package com.nostra13.universalimageloader.image;

import com.nostra13.universalimageloader.core.helper.FlickrServiceHelper;

public class FlickrImage implements ImageServiceOptions
{
	private final double latitude;
	private final double longitude;

	public FlickrImage(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override public String getUri()
	{
		return FlickrServiceHelper.getUriForLocation(latitude, longitude);
	}
}
