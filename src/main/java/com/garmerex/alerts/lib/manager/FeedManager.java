package com.garmerex.alerts.lib.manager;

import android.net.Uri;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.data.Feed;
import com.garmerex.alerts.data.LocaleString;
import com.garmerex.alerts.lib.adapter.LocaleStringGsonAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the feed configurations.
 */
public abstract class FeedManager
{
	/**
	 * A list of the active feeds
	 */
	protected List<Feed> feeds;
	/**
	 * The GSON object used to decode the feed files
	 */
	protected Gson       gson;

	/**
	 *  Constructor
	 */
	public FeedManager()
	{
		feeds = new ArrayList<Feed>();
		GsonBuilder gsonBuilder = new GsonBuilder();
		// LocaleString fields in feed data are decoded through this adapter. Other types use
		// Gson's default mapping.
		gsonBuilder.registerTypeAdapter(LocaleString.class, new LocaleStringGsonAdapter());
		gson = gsonBuilder.create();
	}

	/**
	 * Gets all the active feeds
	 */
	public List<Feed> getFeeds()
	{
		return feeds;
	}

	/**
	 * Gets the GSON object used to decode the feeds
	 */
	public Gson getGson()
	{
		return gson;
	}

	/**
	 * Gets the instance of FeedManager from AlertSettings
	 */
	public static FeedManager getInstance()
	{
		return AlertSettings.getInstance().getFeedManager();
	}

	/**
	 * Initialise the feeds from a JSON string
	 *
	 * @param feed The JSON representation of feeds
	 */
	public void initialise(String feed)
	{
		initialise(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Initialise the feeds from a Resource with the data=URI string methode
	 *
	 * @param feed The URI of the resource
	 */
	public void initialise(Uri feed)
	{
		try (InputStream stream = new FileInputStream(new File(feed.getPath())))
		{
			initialise(stream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Initialise the feeds from an input stream (file or resource)
	 *
	 * @param inputStream The input stream of the file
	 */
	public void initialise(InputStream inputStream)
	{
		Reader reader = new InputStreamReader(inputStream);
		feeds = getGson().fromJson(reader,
		                           new TypeToken<List<Feed>>()
		                           {
		                           }.getType());

		// An empty feed document makes Gson return null. An empty list is stored so the lookups
		// below always have a list to walk.
		if (feeds == null)
		{
			feeds = new ArrayList<Feed>();
		}
	}

	/**
	 * Find all the feeds for an event
	 *
	 * @param eventId The ID of the event to find feeds for
	 */
	public List<Feed> getFeedsForEventId(int eventId)
	{
		List<Feed> ret = new ArrayList<Feed>();

		if (feeds != null)
		{
			for (Feed feed : feeds)
			{
				// Each feed is tested once, so a feed lists the event at most once here. This
				// holds even if the event id appears twice in its own list.
				if (feed.getEvents().contains(eventId))
					ret.add(feed);
			}
		}
		return ret;
	}

	/**
	 * Find all the feeds that support a language code
	 *
	 * @param languageCode The language code to match
	 */
	public List<Feed> getFeedsForLanguage(String languageCode)
	{
		List<Feed> ret = new ArrayList<Feed>();

		if (feeds != null)
		{
			for (Feed feed : feeds)
			{
				// Matching uses equals against the stored codes, so the code must be written
				// exactly as it appears in the feed data.
				if (feed.getLanguages().contains(languageCode))
					ret.add(feed);
			}
		}
		return ret;
	}

	/**
	 * Find a feed based on its code
	 *
	 * @param code The feed code to find
	 */
	public Feed getFeedForCode(String code)
	{
		if (feeds != null)
		{
			for (Feed feed : feeds)
			{
				// When codes repeat, the first feed in the list wins.
				if (feed.getCode().equals(code))
					return feed;
			}
		}
		return null;
	}
}
