// Stand-in for the image loader fork's Flickr photo search: Flickr can't be reached here, so the search asks a photo
// search service at the address set with setServiceUrl (none set: no photo) for the photos near the point of a
// flickr://<lat>,<lng> uri, and gives the stream of the nearest one's image, or null when none is near.
package com.nostra13.universalimageloader.core.helper;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.download.handlers.SchemeHandler;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FlickrServiceHelper extends SchemeHandler
{
	public static final String SCHEME = "flickr";

	private static String serviceUrl;
	private final OkHttpClient http = new OkHttpClient();

	public static String getUriForLocation(double latitude, double longitude)
	{
		return SCHEME + "://" + latitude + "," + longitude;
	}

	/**
	 * Set-up: the photo search service, answering ?lat=&lon= with the photos near the point, nearest first
	 */
	public static void setServiceUrl(String url)
	{
		serviceUrl = url;
	}

	@Override public InputStream getStreamForPath(Context context, String uri, Object extra, int viewWidth, int viewHeight)
	{
		if (serviceUrl == null) return null;

		String[] point = uri.substring((SCHEME + "://").length()).split(",");
		HttpUrl search = HttpUrl.get(serviceUrl).newBuilder().addQueryParameter("lat", point[0]).addQueryParameter("lon", point[1]).build();
		try
		{
			JsonArray photos;
			try (Response response = http.newCall(new Request.Builder().url(search).build()).execute())
			{
				if (!response.isSuccessful()) return null;
				photos = JsonParser.parseString(response.body().string()).getAsJsonArray();
			}

			if (photos.size() == 0) return null;

			Response photo = http.newCall(new Request.Builder().url(photos.get(0).getAsJsonObject().get("url").getAsString()).build()).execute();
			if (!photo.isSuccessful())
			{
				photo.close();
				return null;
			}

			return photo.body().byteStream();
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
