package com.garmerex.alerts.lib.manager;

import android.net.Uri;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.data.Event;
import com.garmerex.alerts.data.LocaleString;
import com.garmerex.alerts.data.config.BooleanConfigProperty;
import com.garmerex.alerts.data.config.Config;
import com.garmerex.alerts.data.config.SliderConfigProperty;
import com.garmerex.alerts.lib.adapter.LocaleStringGsonAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the events.
 */
public abstract class EventManager
{

	/**
	 * Events that we are alerting on
	 */
	protected List<Event> events;

	/**
	 * The gson object that handles interpreting the events file
	 */
	protected Gson        gson;

	/**
	 * Constructor
	 */
	public EventManager()
	{
		events = new ArrayList<Event>();
		GsonBuilder gsonBuilder = new GsonBuilder();
		JsonDeserializer<LocaleString> localeStringDeserialiser = new LocaleStringGsonAdapter();
	gsonBuilder.registerTypeAdapter(LocaleString.class, localeStringDeserialiser);
		
		// Config properties are decoded according to the config's type
		gsonBuilder.registerTypeAdapter(Config.class, new JsonDeserializer<Config>()
		{
			@Override
			public Config deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
			{
				// A fresh Gson with only the LocaleString adapter parses the plain fields. Asking
				// the context for Config.class here would call this deserializer again and recurse
				// without end.
				Config result = new GsonBuilder().registerTypeAdapter(LocaleString.class, localeStringDeserialiser).create().fromJson(json, Config.class);
				// Only "slider" and "boolean" get typed properties. Any other type keeps whatever
				// the plain parse set.
				if (result.getType().equals("slider"))
					result.setProperties(context.<SliderConfigProperty>deserialize(json.getAsJsonObject().get("properties"), SliderConfigProperty.class));
				else if (result.getType().equals("boolean"))
					result.setProperties(context.<BooleanConfigProperty>deserialize(json.getAsJsonObject().get("properties"), BooleanConfigProperty.class));
				return result;
			}
		});
		gson = gsonBuilder.create();
	}


	public List<Event> getEvents()
	{
		return events;
	}

	/**
	 * Gets the gson object use to interpret events
	 */
	public Gson getGson()
	{
		return gson;
	}

	/**
	 * Gets an instance of the event manager that is set in AlertSettings
	 */
	public static EventManager getInstance()
	{
		return AlertSettings.getInstance().getEventManager();
	}

	/**
	 * Initialised the events from a JSON string
	 *
	 * @param events The JSON representation of events list
	 */
	public void initialise(String events)
	{
		initialise(new ByteArrayInputStream(events.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Initialised the events from a Resource with data=$URI
	 *
	 * @param uri The URI of the resource
	 */
	public void initialise(Uri uri)
	{
		try (InputStream stream = new FileInputStream(new File(uri.getPath())))
		{
			initialise(stream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Initialised the events from an input stream (file or resource)
	 *
	 * @param inputStream The input stream of the file
	 */
	public void initialise(InputStream inputStream)
	{
		Reader reader = new InputStreamReader(inputStream);
		events = getGson().fromJson(reader,
		                            new TypeToken<List<Event>>()
		                            {
		                            }.getType());

		// Gson gives null for empty input, so an empty list is stored instead. Callers never have
		// to check for null.
		if (events == null)
		{
			events = new ArrayList<Event>();
		}
	}

	/**
	 * Gets an event by its ID
	 */
	public Event getEventForId(int eventId)
	{
		if (events != null)
		{
			for (Event event : events)
			{
				// If several events share an id, the first one in the list is returned.
				if (event.getId() == eventId)
					return event;
			}
		}
		return null;
	}

	/**
	 * Gets an array of events via their IDs
	 *
	 * @param eventIds The array of event IDs to find
	 *
	 */
	public List<Event> getEventsForIds(int... eventIds)
	{
		List<Event> eventsList = new ArrayList<Event>();
		for (int eventId : eventIds)
		{
			// Unknown ids are skipped silently. Output follows the order of eventIds, and repeated
			// ids give repeated entries, so ids 3, 3, 9 with only 3 known give two copies of event
			// 3.
			Event event = getEventForId(eventId);
			if (event != null)
			{
				eventsList.add(event);
			}
		}
		return eventsList;
	}

	/**
	 * Gets a list of all the event IDs
	 *
	 */
	public List<Integer> getEventsIds()
	{
		List<Integer> eventIds = new ArrayList<Integer>();
		if (events != null)
		{
			for (Event event : events)
			{
				eventIds.add(event.getId());
			}
		}
		return eventIds;
	}
}
