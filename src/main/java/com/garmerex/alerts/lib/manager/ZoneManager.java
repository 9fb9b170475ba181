package com.garmerex.alerts.lib.manager;

import android.net.Uri;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.data.Event;
import com.garmerex.alerts.data.LocaleString;
import com.garmerex.alerts.data.Zone;
import com.garmerex.alerts.lib.adapter.LocaleStringGsonAdapter;
import com.garmerex.geojson.GeoJson;
import com.garmerex.geojson.MultiPolygon;
import com.garmerex.geojson.Point;
import com.garmerex.geojson.Polygon;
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
 * Manages the zones that are loaded by the apps.
 *
 */
public abstract class ZoneManager
{
	/**
	 * List of zones in the current environment
	 */
	protected List<Zone> zones;

	/**
	 * The Gson object that are used to handle zone data
	 */
	protected Gson       gson;

	/**
	 * Constructor
	 */
	public ZoneManager()
	{
		zones = new ArrayList<>();
		GsonBuilder gsonBuilder = new GsonBuilder();
		GeoJson.registerAdapters(gsonBuilder);
		gsonBuilder.registerTypeAdapter(LocaleString.class, new LocaleStringGsonAdapter());
		gson = gsonBuilder.create();
	}

	/**
	 * Gets a list of the loaded zones
	 */
	public List<Zone> getZones()
	{
		return zones;
	}

	/**
	 * Return the object being used to create the zones
	 */
	public Gson getGson()
	{
		return gson;
	}

	/**
	 * Gets the instance of the zone manager from AlertSettings
	 */
	public static ZoneManager getInstance()
	{
		return AlertSettings.getInstance().getZoneManager();
	}

	/**
	 * Initialised the zones from a JSON string
	 *
	 * @param zones The JSON string to parse
	 */
	public void initialise(String zones)
	{
		initialise(new ByteArrayInputStream(zones.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Initialised the zones from a Resource with the data=URI string methode
	 *
	 * @param zones The URI string for the data to read
	 */
	public void initialise(Uri zones)
	{
		try (InputStream stream = new FileInputStream(new File(zones.getPath())))
		{
			initialise(stream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Initialised the zones from an input stream (file or resource)
	 *
	 * @param inputStream The input stream read zone info from
	 */
	public void initialise(InputStream inputStream)
	{
		Reader reader = new InputStreamReader(inputStream);
		zones = getGson().fromJson(reader,
		                           new TypeToken<List<Zone>>()
		                           {
		                           }.getType());

		if (zones == null)
		{
			zones = new ArrayList<>();
		}
	}

	/**
	 * Gets all the zones containing a point
	 *
	 * @param point The Geopoint to test
	 */
	public List<Zone> getApplicableZones(Point point)
	{
		// Searches the zones loaded by initialise.
		return getApplicableZones(zones, point);
	}

	/**
	 * Gets all the zones containing a point
	 *
	 * @param zones The list of zones to search
	 * @param point The Geopoint to test
	 *
	 * @return A list of applicable zones
	 */
	public List<Zone> getApplicableZones(List<Zone> zones, Point point)
	{
		List<Zone> ret = new ArrayList<Zone>();
		if (zones != null)
		{
			for (Zone zone : zones)
			{
				// Regions that are neither Polygon nor MultiPolygon never match.
				if (zone.getRegion() instanceof Polygon && ((Polygon) zone.getRegion()).contains(point))
				{
					ret.add(zone);
				}
				else if (zone.getRegion() instanceof MultiPolygon && ((MultiPolygon) zone.getRegion()).contains(point))
				{
					ret.add(zone);
				}
			}
		}
		return ret;
	}

	/**
	 * Gets all the event types that can happen at a specific point
	 *
	 * @param point The Geopoint to check
	 *
	 * @return A list of event IDs that can happen at a point
	 */
	public List<Integer> getAllowedTypesAtPoint(Point point)
	{
		return getAllowedTypesAtPoint(point, AlertSettings.getInstance().getEventManager()
		                                                  .getEvents());
	}

	/**
	 * Gets all the event types that can happen at a specific point
	 *
	 * @param point  The Geopoint to check
	 * @param events The list of all the event types
	 *
	 * @return A list of event IDs that can happen at a point
	 */
	public List<Integer> getAllowedTypesAtPoint(Point point, List<Event> events)
	{
		List<Integer> eventIds = new ArrayList<>();
		for (Event event : events)
		{
			eventIds.add(event.getId());
		}
		return getAllowedTypesAtPoint(point, eventIds, zones);
	}

	/**
	 * Gets all the event types that can happen at a specific point
	 *
	 * @param point   The Geopoint to check
	 * @param events  The list of all the event type IDs
	 * @param allZones The list of zones to search within
	 *
	 * @return A list of event IDs that can happen at a point
	 */
	public List<Integer> getAllowedTypesAtPoint(Point point, List<Integer> events, List<Zone> allZones)
	{
		List<Zone> applicableZones = getApplicableZones(allZones, point);

		if (applicableZones.size() > 0)
		{
			// If any zone covering the point has a whitelist, all blacklists are ignored. The
			// result is then just the combined whitelists.
			if (hasWhiteList(applicableZones))
			{
				List<Integer> ret = new ArrayList<>();

				for (Zone zone : applicableZones)
				{
					if (zone.getWhitelist().size() > 0)
					{
						for (Integer eventId : zone.getWhitelist())
						{
							// Duplicates are kept. Id 4 whitelisted in two overlapping zones
							// appears twice.
							ret.add(eventId);
						}
					}
				}
				return ret;
			}
			else
			{
				List<Integer> ret = new ArrayList<>();
				// A copy is made so the removals below never change the caller's list.
				ret.addAll(events);

				for (Zone zone : applicableZones)
				{
					if (zone.getBlacklist().size() > 0)
					{
						for (Integer eventId : zone.getBlacklist())
						{
							// eventId is an Integer, so this removes by value, not by index. With
							// events [5, 7] and blacklist [7], the result is [5]. Only one
							// occurrence is removed per blacklist entry.
							ret.remove(eventId);
						}
					}
				}
				return ret;
			}
		}
		else
		{
			// With no covering zone, the caller's own list is returned rather than a copy.
			return events;
		}
	}

	/**
	 * Checks to see if the list of zones has a whitelist for any zone
	 *
	 * @param zones The list of zones to check
	 *
	 * @return True if there are any whitelisted items
	 */
	private boolean hasWhiteList(List<Zone> zones)
	{
		for (Zone zone : zones)
		{
			if (zone.getWhitelist().size() > 0)
				return true;
		}
		return false;
	}
}
