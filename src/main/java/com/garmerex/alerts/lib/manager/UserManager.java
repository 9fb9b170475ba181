package com.garmerex.alerts.lib.manager;

import android.content.Context;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.lib.adapter.MonitoredLocationSettingGsonAdapter;
import com.garmerex.alerts.model.Device;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.User;
import com.garmerex.geojson.GeoJson;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.callumtaylor.asynchttp.obj.ConnectionInfo;
import net.callumtaylor.asynchttp.response.GsonResponseHandler;

/**
 * Manages the currently logged in user.
 *
 */
public abstract class UserManager
{

	/**
	 * Stores the signed in user
	 */
	protected User                         user;

	/**
	 * Listeners that are attached to the user query
	 */
	protected final List<Listener>         listeners = new ArrayList<Listener>();

	/**
	 * The object that handles interpreting the user data
	 */
	protected Gson                         gson;

	/**
	 * The context passed to the constructor
	 */
	protected Context                      context;

	/**
	 * Gets the signed in user
	 */
	public User getUser()
	{
		return user;
	}

	/**
	 * Gets the GSON object used to interpret user data
	 */
	public Gson getGson()
	{
		return gson;
	}

	/**
	 * Gets the context passed to the constructor
	 */
	public Context getContext()
	{
		return context;
	}

	/**
	 * Constructor
	 *
	 * @param context A context to run in
	 */
	public UserManager(Context context)
	{
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(MonitoredLocationSetting.class, new MonitoredLocationSettingGsonAdapter());
		// GeoJson adapters are registered so geometry inside user data can be read and written by
		// this Gson.
		GeoJson.registerAdapters(gsonBuilder);
		gson = gsonBuilder.create();
		// Only the application context is kept, so the manager never holds on to a shorter-lived
		// context such as an activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Gets an instance of the user manager from the AlertSettings object
	 */
	public static UserManager getInstance()
	{
		return AlertSettings.getInstance().getUserManager();
	}

	/**
	 * Sets the user
	 *
	 * @param user The user object to assign
	 */
	public void setUser(User user)
	{
		this.user = user;
	}

	/**
	 * Adds a listener to the user manager
	 *
	 * @param listener The listener to add
	 */
	public void addListener(Listener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Removes a listener from the user manager
	 *
	 * @param listener The listener to remove
	 */
	public void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Removes a listener from the user manager
	 *
	 * @param index The index of the listener to remove
	 */
	public void removeListener(int index)
	{
		listeners.remove(index);
	}

	/**
	 * Adds the location unless the user already has one that is equal or has the same identifier.
	 * Listeners hear only about an actual add. Without a user or location this does nothing.
	 */
	public void addLocation(MonitoredLocation location)
	{
		if (user == null || location == null) return;

		boolean found = false;
		for (MonitoredLocation loc : user.getLocations())
		{
			if (location.equals(loc) || location.getIdentifier().equals(loc.getIdentifier()))
			{
				found = true;
				break;
			}
		}

		if (!found)
		{
			user.getLocations().add(location);
			// The lock covers copying the listener list. Listeners are then called on the copy.
			synchronized (listeners)
			{
				// Looping over a copy lets a listener add or remove listeners during its callback
				// without breaking the iteration.
				for (Listener listener : new ArrayList<Listener>(listeners))
				{
					if (listener != null)
						listener.onLocationAdded(location);
				}
			}
		}
	}

	public boolean removeLocation(String identifier)
	{
		// This probe carries only the identifier, so it matches through the identifier check
		// below.
		return removeLocation(new MonitoredLocation().setIdentifier(identifier));
	}

	public boolean removeLocation(MonitoredLocation location)
	{
		if (user == null || location == null) return false;

		boolean found = false;
		List<MonitoredLocation> locations = user.getLocations();
		for (int x = 0, xLen = locations.size(); x < xLen; x++)
		{
			MonitoredLocation loc = locations.get(x);
			// Only the first match is removed. The loop stops straight after removal, so the
			// cached size is never used on a shortened list.
			if (location.equals(loc) || location.getIdentifier().equals(loc.getIdentifier()))
			{
				user.getLocations().remove(x);
				found = true;
				break;
			}
		}

		if (found)
		{
			synchronized (listeners)
			{
				for (Listener listener : new ArrayList<Listener>(listeners))
				{
					if (listener != null)
						listener.onLocationRemoved(location);
				}
			}
		}

		return found;
	}

	/**
	 * Same rules as addLocation: a device is a duplicate if it is equal or shares the identifier.
	 */
	public void addDevice(Device device)
	{
		if (user == null || device == null) return;

		boolean found = false;
		for (Device dev : user.getDevices())
		{
			if (device.equals(dev) || device.getIdentifier().equals(dev.getIdentifier()))
			{
				found = true;
				break;
			}
		}

		if (!found)
		{
			user.getDevices().add(device);
			synchronized (listeners)
			{
				for (Listener listener : new ArrayList<Listener>(listeners))
				{
					if (listener != null)
						listener.onDeviceAdded(device);
				}
			}
		}
	}

	public boolean removeDevice(String identifier)
	{
		return removeDevice(new Device().setIdentifier(identifier));
	}

	public boolean removeDevice(Device device)
	{
		if (user == null || device == null) return false;

		boolean found = false;
		List<Device> devices = user.getDevices();
		for (int x = 0, xLen = devices.size(); x < xLen; x++)
		{
			Device dev = devices.get(x);
			if (device.equals(dev) || device.getIdentifier().equals(dev.getIdentifier()))
			{
				user.getDevices().remove(x);
				found = true;
				break;
			}
		}

		if (found)
		{
			synchronized (listeners)
			{
				for (Listener listener : new ArrayList<Listener>(listeners))
				{
					if (listener != null)
						listener.onDeviceRemoved(device);
				}
			}
		}

		return found;
	}

	/**
	 * Syncs all of the user data back to the server
	 */
	public void sync()
	{
		// Without a user nothing is sent and no listener is called.
		if (user != null)
		{
			synchronized (listeners)
			{
				// The snapshot is taken before the request. Listeners added later miss this
				// result, and listeners removed meanwhile still get it.
				final List<Listener> safeListeners = new ArrayList<Listener>(listeners);

				AlertSettings.getInstance().getApiManager()
				             .putUser(user, new GsonResponseHandler<User>(gson, User.class)
				             {
					             @Override
					             public void onFinish()
					             {
						             // Success needs both HTTP 200 and a parsed body. A 200 with
						             // no usable body is reported as a failure.
						             if (getConnectionInfo().responseCode == 200 && getContent() != null)
						             {
							             for (Listener listener : safeListeners)
							             {
								             if (listener != null)
									             listener.onUserSynced(getContent());
							             }
						             }
						             else
						             {
							             for (Listener listener : safeListeners)
							             {
								             if (listener != null)
									             listener.onUserSyncFail(getConnectionInfo(), getContent());
							             }
						             }
					             }
				             });
			}
		}
	}

	public void syncLocations()
	{
		if (user != null)
		{
			synchronized (listeners)
			{
				final List<Listener> safeListeners = new ArrayList<Listener>(listeners);

				AlertSettings.getInstance().getApiManager()
				             .putUserLocations(user, new GsonResponseHandler<List<MonitoredLocation>>(gson, new TypeToken<List<MonitoredLocation>>()
				             {
				             }.getType())
				             {
					             @Override
					             public void onFinish()
					             {
						             if (getConnectionInfo().responseCode == 200 && getContent() != null)
						             {
							             for (Listener listener : safeListeners)
							             {
								             if (listener != null)
									             listener.onUserLocationsSynced(getContent());
							             }
						             }
						             else
						             {
							             for (Listener listener : safeListeners)
							             {
								             // Location and device sync failures also arrive
								             // through onUserSyncFail. The callback name alone
								             // does not show which request failed.
								             if (listener != null)
									             listener.onUserSyncFail(getConnectionInfo(), getContent());
							             }
						             }
					             }
				             });
			}
		}
	}

	public void syncDevices()
	{
		if (user != null)
		{
			synchronized (listeners)
			{
				final List<Listener> safeListeners = new ArrayList<Listener>(listeners);

				AlertSettings.getInstance().getApiManager()
				             .putUserDevices(user, new GsonResponseHandler<List<Device>>(gson, new TypeToken<List<Device>>()
				             {
				             }.getType())
				             {
					             @Override
					             public void onFinish()
					             {
						             if (getConnectionInfo().responseCode == 200 && getContent() != null)
						             {
							             for (Listener listener : safeListeners)
							             {
								             if (listener != null)
									             listener.onUserDevicesSynced(getContent());
							             }
						             }
						             else
						             {
							             for (Listener listener : safeListeners)
							             {
								             if (listener != null)
									             listener.onUserSyncFail(getConnectionInfo(), getContent());
							             }
						             }
					             }
				             });
			}
		}
	}

	/**
	 * Listener events for the user manager
	 */
	public interface Listener
	{
		/**
		 * Called when the user has been synced
		 */
		public void onUserSynced(User user);

		/**
		 * Called if the user has failed to sync
		 */
		public void onUserSyncFail(final ConnectionInfo info, Object content);

		/**
		 * Called when the location settings has been synced back
		 */
		public void onUserLocationsSynced(List<MonitoredLocation> locations);

		/**
		 * Called when the device settings have been synced back
		 */
		public void onUserDevicesSynced(List<Device> devices);

		/**
		 * Callback for when a location is added to the user object
		 */
		public void onLocationAdded(MonitoredLocation location);

		/**
		 * Callback for when a location is removed from the user object
		 */
		public void onLocationRemoved(MonitoredLocation location);

		/**
		 * Callback for when a device is added to the user object
		 */
		public void onDeviceAdded(Device device);

		/**
		 * Callback for when a device is removed from the user object
		 */
		public void onDeviceRemoved(Device device);
	}

	/**
	 * A simplified version of Listener with empty methods
	 */
	public static abstract class SimpleListener implements Listener
	{
		/**
		 * Subclasses override only the callbacks they need. All the others do nothing.
		 */
		@Override
		public void onUserSynced(User user)
		{

		}

		@Override
		public void onUserSyncFail(final ConnectionInfo info, Object content)
		{

		}

		@Override
		public void onUserLocationsSynced(List<MonitoredLocation> locations)
		{

		}

		@Override
		public void onUserDevicesSynced(List<Device> devices)
		{

		}

		@Override
		public void onLocationAdded(MonitoredLocation location)
		{
		}

		@Override
		public void onLocationRemoved(MonitoredLocation location)
		{
		}

		@Override
		public void onDeviceAdded(Device device)
		{
		}

		@Override
		public void onDeviceRemoved(Device device)
		{
		}
	}
}
