/*
 * Manages the current user's monitored locations, which UserManager holds. It builds a monitored
 * location from a geocoder Address as a name, an address line and a circle of default radius, and
 * rejects near-duplicates. It finds the locations an alert affects and sorts them nearest first.
 * It fills per-event default settings and feeds from MetaManager, EventManager and FeedManager.
 * Add, remove and settings methods change the user's list in place, and none of them saves the
 * user.
 */
package com.garmerex.lib.helper;

import android.location.Address;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.data.Event;
import com.garmerex.alerts.data.Feed;
import com.garmerex.alerts.lib.manager.EventManager;
import com.garmerex.alerts.lib.manager.FeedManager;
import com.garmerex.alerts.model.Alert;
import com.garmerex.alerts.model.LocationSettingFeed;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.User;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.Point;
import com.garmerex.lib.manager.MetaManager;
import com.garmerex.lib.manager.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MonitoredLocationHelper
{
	/**
	 * 1610 m is about one mile, which makes the duplicate limit 8050 m.
	 */
	public static final int MONITORED_LOCATION_DEFAULT_RADIUS = 1610; //A mile in metres
	public static final int MONITORED_LOCATION_DISTANCE_LIMIT = 5 * MONITORED_LOCATION_DEFAULT_RADIUS; //Five miles in metres

	static final private String DELIMITER = ", ";

	public static final String DEFAULT_TERRITORY = "United Kingdom";

	public static void handleAddressTextViews(TextView name, TextView address, Address mainAddress)
	{
		String nameString = createAddressName(mainAddress);
		name.setText(nameString);

		String addressString = createAddressString(mainAddress);
		address.setText(addressString);

		// When the name fell back to the full address the two strings are equal, so the address
		// view is hidden; an empty address string is still shown.
		boolean showAddress = TextUtils.isEmpty(addressString) || !nameString.equals(addressString);

		address.setVisibility(showAddress ? View.VISIBLE : View.GONE);
	}

	/**
	 * Create the name string by either the feature name or full address
	 *
	 * @param mainAddress
	 * @return
	 */
	public static String createAddressName(Address mainAddress)
	{
		String feature = mainAddress.getFeatureName();

		// A missing feature name, or one equal to the postal code (case-insensitive), is not a
		// useful name, so the joined address lines are used instead.
		if(feature == null || feature.equalsIgnoreCase(mainAddress.getPostalCode()))
		{
			return createAddressString(mainAddress);
		}

		return feature;
	}

	/**
	 * Create the full address string by joining all address lines
	 *
	 * @param mainAddress
	 * @return
	 */
	public static String createAddressString(Address mainAddress)
	{
		StringBuilder sb = new StringBuilder(32);

		// getMaxAddressLineIndex is -1 for an address without lines, so the loop is skipped and ""
		// is returned; lines "10 High St" and "London" give "10 High St, London".
		for (int addressIndex = 0; addressIndex <= mainAddress.getMaxAddressLineIndex(); addressIndex++)
		{
			if (sb.length() > 0)
			{
				sb.append(DELIMITER);
			}

			sb.append(mainAddress.getAddressLine(addressIndex));
		}

		return sb.toString();
	}

	/**
	 * Gets a monitored location from the user for the given id
	 *
	 * @param id
	 * @return
	 */
	public static MonitoredLocation getMonitoredLocation(String id)
	{
		User user = UserManager.getInstance().getUser();

		if (user != null)
		{
			for(MonitoredLocation location : user.getLocations())
			{
				// Ids match case-insensitively and the first match wins; the result is null when
				// there is no user or no match.
				if (location.getIdentifier().equalsIgnoreCase(id))
				{
					return location;
				}
			}
		}

		return null;
	}

	/**
	 * Finds the monitored locations affected by the alert
	 *
	 * @param alert
	 */
	public static List<MonitoredLocation> findAffectedLocations(Alert alert)
	{
		User user = UserManager.getInstance().getUser();

		if(user != null)
		{
			LngLatAlt alertCoordinates = null;
			// The alert centre comes from the marker when it is a Point, otherwise from the region
			// when that is a Point, and otherwise stays null.
			if(alert.getMarker() instanceof Point)
			{
				alertCoordinates = ((Point)alert.getMarker()).getCoordinates();
			}
			else if(alert.getRegion() instanceof Point)
			{
				alertCoordinates = ((Point)alert.getRegion()).getCoordinates();
			}

			// An alert that names a location returns that one location: the alert's own copy when
			// it has a region, otherwise the user's location with that id. The lookup can return
			// null, which gives a single-element list holding null.
			if(alert.getLocation() != null && !TextUtils.isEmpty(alert.getLocation().getIdentifier()))
			{
				if(alert.getLocation().getRegion() != null)
				{
					return Collections.singletonList(alert.getLocation());
				}
				else
				{
					return Collections.singletonList(getMonitoredLocation(alert.getLocation().getIdentifier()));
				}
			}
			else
			{
				if (user != null && alertCoordinates != null)
				{
					//Filter out the user monitored locations that have the event turned off
					List<MonitoredLocation> monitoredLocations = new ArrayList<>(user.getLocations());
					Iterator<MonitoredLocation> monitoredLocationIterator = monitoredLocations.iterator();
					while (monitoredLocationIterator.hasNext())
					{
						MonitoredLocation monitoredLocation = monitoredLocationIterator.next();
						MonitoredLocationSetting setting = findMonitoredLocationSetting(alert.getEvent(), monitoredLocation);
						if (setting == null)
						{
							monitoredLocationIterator.remove();
						}
					}

					//Sort the monitored locations by distance to the alert centre
					Collections.sort(monitoredLocations, distanceComparator(alertCoordinates));

					// The list is sorted nearest first by distance from the alert coordinates.
					return monitoredLocations;
				}
			}
		}

		// An empty list results when there is no user, or when the alert names no location and has
		// no Point coordinates.
		return Collections.emptyList();
	}

	private static Comparator<MonitoredLocation> distanceComparator(final LngLatAlt alertCoordinates)
	{
		return new Comparator<MonitoredLocation>()
		{
			// distanceBetween writes its result into element 0, and this array is reused for both
			// distances in every compare, so one comparator should serve one sort at a time.
			private float[] resultHolder = new float[1];

			@Override
			public int compare(MonitoredLocation lhs, MonitoredLocation rhs)
			{
				// A location whose region is not a Point is measured from longitude 0, latitude 0.
				LngLatAlt leftMonitoredLocationCoordinates = lhs.getRegion() instanceof Point ? ((Point) lhs.getRegion()).getCoordinates() : new LngLatAlt(0, 0);
				LngLatAlt rightMonitoredLocationCoordinates = rhs.getRegion() instanceof Point ? ((Point) rhs.getRegion()).getCoordinates() : new LngLatAlt(0, 0);

				Location.distanceBetween(leftMonitoredLocationCoordinates.getLatitude(),
						leftMonitoredLocationCoordinates.getLongitude(),
						alertCoordinates.getLatitude(),
						alertCoordinates.getLongitude(),
						resultHolder);

				float lhDistance = resultHolder[0];

				Location.distanceBetween(rightMonitoredLocationCoordinates.getLatitude(),
						rightMonitoredLocationCoordinates.getLongitude(),
						alertCoordinates.getLatitude(),
						alertCoordinates.getLongitude(),
						resultHolder);

				float rhDistance = resultHolder[0];

				return Float.compare(lhDistance, rhDistance);
			}
		};
	}

	/**
	 * Gets the tracked location for the user
	 *
	 * @return
	 */
	public static MonitoredLocation getTrackedLocation()
	{
		User user = UserManager.getInstance().getUser();

		if (user != null)
		{
			for(MonitoredLocation location : user.getLocations())
			{
				// Returns the first location marked as tracked, or null.
				if (location.getOptions().isTracked())
				{
					return location;
				}
			}
		}

		return null;
	}

	public static void addMonitoredLocation(MonitoredLocation location)
	{
		//Add the location to the user
		if (UserManager.getInstance().getUser() != null)
		{
			UserManager.getInstance().getUser().getLocations().add(location);
		}
	}

	public static void removeMonitoredLocation(MonitoredLocation location)
	{
		//Remove the location from the user
		if (UserManager.getInstance().getUser() != null)
		{
			UserManager.getInstance().getUser().getLocations().remove(location);
		}
	}

	public void updateMonitoredLocation(MonitoredLocation location)
	{
		if (UserManager.getInstance().getUser() != null)
		{
			for (MonitoredLocation monitoredLocation : UserManager.getInstance().getUser().getLocations())
			{
				if (monitoredLocation.getIdentifier().equals(location.getIdentifier()))
				{
					break;
				}
			}
		}
	}

	public static void removeMonitoredLocation(int position)
	{
		//Remove the location from the user
		if (UserManager.getInstance().getUser() != null)
		{
			// Removes by index, so an out-of-range position throws IndexOutOfBoundsException.
			UserManager.getInstance().getUser().getLocations().remove(position);
		}
	}

	public static MonitoredLocation createMonitoredLocationFromAddress(Address address)
	{
		return createMonitoredLocationFromAddress(address, MONITORED_LOCATION_DEFAULT_RADIUS);
	}

	public static MonitoredLocation createMonitoredLocationFromAddress(Address address, double radius)
	{
		MonitoredLocation monitoredLocation = new MonitoredLocation();
		monitoredLocation.setName(createAddressName(address));
		monitoredLocation.setAddress(createAddressString(address));
		// LngLatAlt takes longitude first.
		LngLatAlt center = new LngLatAlt(address.getLongitude(), address.getLatitude());
		monitoredLocation.setRegion(new Circle(center, radius));

		return monitoredLocation;
	}

	/**
	 * Returns true when any untracked user location with a Point region lies within 8050 m of the
	 * new location's centre; for example, a location 3 km away counts as a duplicate. It expects a
	 * current user, and a new region that is neither a Circle nor a Point is never a duplicate.
	 */
	public static boolean isDuplicate(MonitoredLocation newMonitoredLocation)
	{
		//Create the temp location to compare the distance
		Location newLocation;

		//Check the monitored location coordinate against each user area to see if they are within the limit
		if (newMonitoredLocation.getRegion() instanceof Circle)
		{
			Circle newCircle = (Circle) newMonitoredLocation.getRegion();
			newLocation = new Location("");
			newLocation.setLatitude(newCircle.getCoordinates().getLatitude());
			newLocation.setLongitude(newCircle.getCoordinates().getLongitude());

			for (MonitoredLocation monitoredLocation : UserManager.getInstance().getUser().getLocations())
			{
				Location currentMonitoredLocation;
				//Ignore any tracked locations as they are not a part of the current locations
				if (!monitoredLocation.getOptions().isTracked())
				{
					currentMonitoredLocation = new Location("");
					if (monitoredLocation.getRegion() instanceof Point)
					{
						Point currentPoint = (Point) monitoredLocation.getRegion();
						currentMonitoredLocation.setLatitude(currentPoint.getCoordinates().getLatitude());
						currentMonitoredLocation.setLongitude(currentPoint.getCoordinates().getLongitude());

						float distance = currentMonitoredLocation.distanceTo(newLocation);
						if (distance < MONITORED_LOCATION_DISTANCE_LIMIT)
						{
							return true;
						}
					}
				}
			}
		}
		else if (newMonitoredLocation.getRegion() instanceof Point)
		{
			Point newPoint = (Point) newMonitoredLocation.getRegion();
			newLocation = new Location("");
			newLocation.setLatitude(newPoint.getCoordinates().getLatitude());
			newLocation.setLongitude(newPoint.getCoordinates().getLongitude());

			for (MonitoredLocation monitoredLocation : UserManager.getInstance().getUser().getLocations())
			{
				Location currentMonitoredLocation;
				//Ignore any tracked locations as they are not a part of the current locations
				if (!monitoredLocation.getOptions().isTracked())
				{
					currentMonitoredLocation = new Location("");
					if (monitoredLocation.getRegion() != null && monitoredLocation.getRegion() instanceof Point)
					{
						Point currentPoint = (Point) monitoredLocation.getRegion();
						currentMonitoredLocation.setLatitude(currentPoint.getCoordinates().getLatitude());
						currentMonitoredLocation.setLongitude(currentPoint.getCoordinates().getLongitude());

						float distance = currentMonitoredLocation.distanceTo(newLocation);
						if (distance < MONITORED_LOCATION_DISTANCE_LIMIT)
						{
							return true;
						}
					}
				}
			}
		}

		//The location has passed the preliminary tests and can be added to the user
		return false;
	}

	public static void setDefaultSettingsForLocation(MonitoredLocation location)
	{
		//Clear the current settings in the MonitoredLocation
		location.getSettings().clear();
		//Add the default settings for all events
		addDefaultSettingsToLocation(location);
	}

	public static void setDefaultSettingsForLocation(MonitoredLocation location, List<Event> events)
	{
		//Clear the current settings in the MonitoredLocation
		location.getSettings().clear();
		//Add the default settings for the events
		addDefaultSettingsToLocation(location, events);
	}

	public static void addDefaultSettingsToLocation(MonitoredLocation location)
	{
		List<Event> events = new ArrayList<>();
		// When meta lists events, only those flagged as default are used, resolved by id; an
		// unknown id yields null, which the overload below skips. Without meta events, every known
		// event is used.
		if (MetaManager.getInstance().getMeta().getEvents() != null)
		{
			for (MetaManager.MetaEvent metaEvent : MetaManager.getInstance().getMeta().getEvents())
			{
				if (metaEvent.isDefault())
				{
					events.add(EventManager.getInstance().getEventForId(metaEvent.getIdentifier()));
				}
			}
		}
		else
		{
			events = EventManager.getInstance().getEvents();

		}

		addDefaultSettingsToLocation(location, events);
	}

	public static void addDefaultSettingsToLocation(MonitoredLocation location, List<Event> events)
	{
		List<MonitoredLocationSetting> monitoredLocationSettings = new ArrayList<>(events.size());
		for (Event event : events)
		{
			if(event == null) continue;
			MonitoredLocationSetting setting = new MonitoredLocationSetting();

			setting.setEvent(event.getId());

			// Each config key is set to the default value of its properties.
			for(String key : event.getConfig().keySet())
			{
				setting.getSettings().put(key, event.getConfig().get(key).getProperties().getDefault());
			}

			monitoredLocationSettings.add(setting);

			//Add the default feeds for this event
			setting.setFeeds(createDefaultFeedsForEvent(event.getId()));
		}

		// For each new setting, the first existing setting with the same event id (compared with
		// ==) is removed. The break also ends the loop right after the removal, so the for-each
		// never continues over the changed list.
		for (MonitoredLocationSetting setting : monitoredLocationSettings)
		{
			for (MonitoredLocationSetting locationSetting : location.getSettings())
			{
				if(locationSetting.getEvent() == setting.getEvent())
				{
					location.getSettings().remove(locationSetting);
					break;
				}
			}
		}

		location.getSettings().addAll(monitoredLocationSettings);
	}

	public static List<LocationSettingFeed> createDefaultFeedsForEvent(int eventId)
	{
		// The ISO 639-2 three-letter code (for example "eng") is used because feeds list their
		// languages in that form.
		String userLanguage = AlertSettings.getInstance().getLocale().getISO3Language();

		List<LocationSettingFeed> feeds = new ArrayList<>();
		List<Feed> eventFeeds = FeedManager.getInstance().getFeedsForEventId(eventId);

		for (Feed feed : eventFeeds)
		{
			// A feed uses the user's language when it lists it, otherwise its first listed
			// language, and "eng" when it lists none.
			if (feed.getLanguages() != null && feed.getLanguages().size() > 0)
			{
				boolean foundLanguage = false;
				for (String language : feed.getLanguages())
				{
					if (language.equalsIgnoreCase(userLanguage))
					{
						feeds.add(new LocationSettingFeed(feed.getCode(), userLanguage));
						foundLanguage = true;
						break;
					}
				}

				if (!foundLanguage)
				{
					feeds.add(new LocationSettingFeed(feed.getCode(), feed.getLanguages().get(0)));
				}
			}
			else
			{
				feeds.add(new LocationSettingFeed(feed.getCode(), "eng"));
			}
		}

		return feeds;
	}

	/**
	 * Returns the first setting for the event id, or null when the location has none.
	 */
	public static MonitoredLocationSetting findMonitoredLocationSetting(int event, MonitoredLocation monitoredLocation)
	{
		for (MonitoredLocationSetting monitoredLocationSetting : monitoredLocation.getSettings())
		{
			if (monitoredLocationSetting.getEvent() == event)
			{
				return monitoredLocationSetting;
			}
		}

		return null;
	}

}
