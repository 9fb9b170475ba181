package com.garmerex.alerts.lib.manager;

import android.text.TextUtils;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.lib.adapter.MonitoredLocationSettingGsonAdapter;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.User;
import com.garmerex.geojson.GeoJson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import net.callumtaylor.asynchttp.AsyncHttpClient;
import net.callumtaylor.asynchttp.obj.JsonBody;
import net.callumtaylor.asynchttp.obj.NameValuePair;
import net.callumtaylor.asynchttp.response.ResponseHandler;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Every call builds a new client from the API url plus version. The client is returned even when
 * no request was sent, and exceptions are only printed.
 */
public abstract class ApiManager
{
	public static final String API_USERS = "users/";
	public static final String API_USER = "users/%s/";
	public static final String API_USER_LOCATIONS = "users/%s/locations/";
	public static final String API_USER_DEVICES = "users/%s/devices/";
	public static final String API_USER_ALERTS = "users/%s/alerts/";
	public static final String API_ALERT = "alerts/%s/";

	public static final String HEADER_AUTHORIZATION = "Authorization";

	/**
	 * Mutable. The alert Range header indices are derived from this value.
	 */
	public static int PAGE_COUNT = 20;

	/**
	 * Appended to every request. Because it is static, a change affects all later calls.
	 */
	public static Headers CUSTOM_HEADERS = new Headers.Builder().build();

	public static ApiManager getInstance()
	{
		return AlertSettings.getInstance().getApiManager();
	}

	/**
	 * Creates a user using the provided details
	 *
	 * @param user     The user to create
	 * @param callback The callback to fire when the user has been saved
	 * @return Returns the network operation
	 */
	public AsyncHttpClient createUser(User user, ResponseHandler callback)
	{
		// No Authorization header is sent here, because the user does not have an id yet.
		AsyncHttpClient client = new AsyncHttpClient(AlertSettings.getInstance().getApiUrl() + AlertSettings.getInstance().getApiVersion());
		try
		{
			GsonBuilder gsonBuilder = new GsonBuilder();
			// The adapter flattens each location's settings into top-level fields in the request
			// body.
			gsonBuilder.registerTypeAdapter(MonitoredLocationSetting.class, new MonitoredLocationSettingGsonAdapter());
			GeoJson.registerAdapters(gsonBuilder);
			client.post(API_USERS, JsonBody.create(gsonBuilder.create().toJsonTree(user)), CUSTOM_HEADERS, callback);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return client;
	}

	/**
	 * Fetches the provided user using the identifier of its first device
	 *
	 * @param user     The user with at least one linked device (which must have a platform identifier)
	 * @param callback The callback to fire when the user has been fetched
	 * @return Returns the network operation
	 */
	public AsyncHttpClient getUser(User user, ResponseHandler callback)
	{
		AsyncHttpClient client = new AsyncHttpClient(AlertSettings.getInstance().getApiUrl() + AlertSettings.getInstance().getApiVersion());
		// The request is sent only when the user has a non-empty id and at least one device.
		// Otherwise the callback is never invoked.
		if (!TextUtils.isEmpty(user.getId()) && user.getDevices().size() > 0)
		{
			try
			{
				// Authorisation always uses the first device's identifier, in the form "Device
				// <identifier>".
				Headers.Builder builder = new Headers.Builder().add(HEADER_AUTHORIZATION, "Device " + user.getDevices().get(0).getIdentifier());
				for (String name : CUSTOM_HEADERS.names())
				{
					builder.add(name, CUSTOM_HEADERS.get(name));
				}
				// The user id is formatted directly into the path, so it is not URL-encoded here.
				client.get(String.format(API_USER, user.getId()), null, builder.build(), callback);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return client;
	}

	/**
	 * Saves the user to the provided id using the device id details to authenticate
	 *
	 * @param user     The user with at least one linked device (which must have a platform identifier) and a user id
	 * @param callback The callback to fire when the user has been updated
	 * @return Returns the network operation
	 */
	public AsyncHttpClient putUser(User user, ResponseHandler callback)
	{
		AsyncHttpClient client = new AsyncHttpClient(AlertSettings.getInstance().getApiUrl() + AlertSettings.getInstance().getApiVersion());
		if (!TextUtils.isEmpty(user.getId()) && user.getDevices().size() > 0)
		{
			try
			{
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.registerTypeAdapter(MonitoredLocationSetting.class, new MonitoredLocationSettingGsonAdapter());
				GeoJson.registerAdapters(gsonBuilder);
				okhttp3.RequestBody body = JsonBody.create(gsonBuilder.create().toJsonTree(user));
				Headers.Builder builder = new Headers.Builder().add(HEADER_AUTHORIZATION, "Device " + user.getDevices().get(0).getIdentifier());
				for (String name : CUSTOM_HEADERS.names())
				{
					builder.add(name, CUSTOM_HEADERS.get(name));
				}
				client.put(String.format(API_USER, user.getId()), body, builder.build(), callback);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return client;
	}

	/**
	 * Returns the user's monitored locations
	 *
	 * @param user     The user with at least one linked device (which must have a platform identifier) and a user id
	 * @param callback The callback to fire when the locations have returned
	 * @return Returns the network operation
	 */
	public AsyncHttpClient getUserLocations(User user, ResponseHandler callback)
	{
		AsyncHttpClient client = new AsyncHttpClient(AlertSettings.getInstance().getApiUrl() + AlertSettings.getInstance().getApiVersion());
		if (!TextUtils.isEmpty(user.getId()) && user.getDevices().size() > 0)
		{
			try
			{
				Headers.Builder builder = new Headers.Builder().add(HEADER_AUTHORIZATION, "Device " + user.getDevices().get(0).getIdentifier());
				for (String name : CUSTOM_HEADERS.names())
				{
					builder.add(name, CUSTOM_HEADERS.get(name));
				}
				client.get(String.format(API_USER_LOCATIONS, user.getId()), null, builder.build(), callback);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return client;
	}

	/**
	 * Saves the user's monitored locations
	 *
	 * @param user     The user with at least one linked device (which must have a platform identifier) and a user id
	 * @param callback The callback to fire when the locations have been saved
	 * @return Returns the network operation
	 */
	public AsyncHttpClient putUserLocations(User user, ResponseHandler callback)
	{
		AsyncHttpClient client = new AsyncHttpClient(AlertSettings.getInstance().getApiUrl() + AlertSettings.getInstance().getApiVersion());
		if (!TextUtils.isEmpty(user.getId()) && user.getDevices().size() > 0)
		{
			try
			{
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.registerTypeAdapter(MonitoredLocationSetting.class, new MonitoredLocationSettingGsonAdapter());
				GeoJson.registerAdapters(gsonBuilder);
				JsonElement data = gsonBuilder.create().toJsonTree(user.getLocations());
				// The body is the list of locations only, sent as a JSON array rather than the
				// whole user.
				okhttp3.RequestBody body = okhttp3.RequestBody.create(MediaType.parse("application/json"), data.toString());
				Headers.Builder builder = new Headers.Builder().add(HEADER_AUTHORIZATION, "Device " + user.getDevices().get(0).getIdentifier());
				for (String name : CUSTOM_HEADERS.names())
				{
					builder.add(name, CUSTOM_HEADERS.get(name));
				}
				client.put(String.format(API_USER_LOCATIONS, user.getId()), body, builder.build(), callback);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return client;
	}

	/**
	 * Retrieves the user's registered devices
	 *
	 * @param user     The user with at least one linked device (which must have a platform identifier) and a user id
	 * @param callback The callback to fire when the devices have been fetched
	 * @return Returns the network operation
	 */
	public AsyncHttpClient getUserDevices(User user, ResponseHandler callback)
	{
		AsyncHttpClient client = new AsyncHttpClient(AlertSettings.getInstance().getApiUrl() + AlertSettings.getInstance().getApiVersion());
		if (!TextUtils.isEmpty(user.getId()) && user.getDevices().size() > 0)
		{
			try
			{
				Headers.Builder builder = new Headers.Builder().add(HEADER_AUTHORIZATION, "Device " + user.getDevices().get(0).getIdentifier());
				for (String name : CUSTOM_HEADERS.names())
				{
					builder.add(name, CUSTOM_HEADERS.get(name));
				}
				client.get(String.format(API_USER_DEVICES, user.getId()), null, builder.build(), callback);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return client;
	}

	/**
	 * Saves the user's registered devices
	 *
	 * @param user     The user with at least one linked device (which must have a platform identifier) and a user id
	 * @param callback The callback to fire when the devices have been saved
	 * @return Returns the network operation
	 */
	public AsyncHttpClient putUserDevices(User user, ResponseHandler callback)
	{
		AsyncHttpClient client = new AsyncHttpClient(AlertSettings.getInstance().getApiUrl() + AlertSettings.getInstance().getApiVersion());
		if (!TextUtils.isEmpty(user.getId()) && user.getDevices().size() > 0)
		{
			try
			{
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.registerTypeAdapter(MonitoredLocationSetting.class, new MonitoredLocationSettingGsonAdapter());
				GeoJson.registerAdapters(gsonBuilder);
				JsonElement data = gsonBuilder.create().toJsonTree(user.getDevices());
				// The body is the device list as a JSON array. The first device in it also
				// supplies the Authorization value.
				okhttp3.RequestBody body = okhttp3.RequestBody.create(MediaType.parse("application/json"), data.toString());
				Headers.Builder builder = new Headers.Builder().add(HEADER_AUTHORIZATION, "Device " + user.getDevices().get(0).getIdentifier());
				for (String name : CUSTOM_HEADERS.names())
				{
					builder.add(name, CUSTOM_HEADERS.get(name));
				}
				client.put(String.format(API_USER_DEVICES, user.getId()), body, builder.build(), callback);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return client;
	}

	/**
	 * Fetches the user's alerts
	 *
	 * @param user      The user with at least one linked device (which must have a platform identifier) and a user id
	 * @param timestamp The timestamp to fetch feeds from the user (for syncing purposes). Null or below 0 not sent
	 * @param page      The page number to fetch
	 * @param activeOnly Fetch only currently active alerts
	 * @param callback  The callback to fire when the alerts have been fetched
	 * @return Returns the network operation
	 */
	public AsyncHttpClient getUserAlerts(User user, Long timestamp, int page, boolean activeOnly, ResponseHandler callback)
	{
		// Pages are 1-based, and page 0 is treated as page 1. With PAGE_COUNT 20, page 3 gives
		// indices 40-59.
		if (page == 0)
		{
			page = 1;
		}
		int start = PAGE_COUNT * (page - 1);
		return getUserAlerts(user, timestamp, start, start + (PAGE_COUNT - 1), activeOnly, callback);
	}

	/**
	 * Fetches the provided user's linked alerts
	 *
	 * @param user        The user with at least one linked device (which must have a platform identifier) and a user id
	 * @param timestamp   The timestamp to fetch feeds from the user (for syncing purposes). Null or below 0 not sent
	 * @param startIndex  The start index in the list
	 * @param endIndex    The end index in the list
	 * @param activeOnly Fetch only currently active alerts
	 * @param callback    The callback to fire when the alerts have been fetched
	 * @return Returns the network operation
	 */
	public AsyncHttpClient getUserAlerts(User user, Long timestamp, int startIndex, int endIndex, boolean activeOnly, ResponseHandler callback)
	{
		AsyncHttpClient client = new AsyncHttpClient(AlertSettings.getInstance().getApiUrl() + AlertSettings.getInstance().getApiVersion());
		if (!TextUtils.isEmpty(user.getId()) && user.getDevices().size() > 0)
		{
			try
			{
				// Both Range indices are inclusive, which is why the page form above passes start
				// + PAGE_COUNT - 1.
				Headers.Builder header = new Headers.Builder().add(HEADER_AUTHORIZATION, "Device " + user.getDevices().get(0).getIdentifier()).add("Range", "indices=" + startIndex + "-" + endIndex);
				for (String name : CUSTOM_HEADERS.names())
				{
					header.add(name, CUSTOM_HEADERS.get(name));
				}

				List<NameValuePair> parameters = new ArrayList<>();
				// A null or negative timestamp leaves out the parameter, so all alerts are
				// fetched.
				if (timestamp != null && timestamp >= 0)
				{
					// Milliseconds are truncated to whole seconds, so 1500 becomes "1".
					parameters.add(new NameValuePair("timestamp", String.valueOf(timestamp / 1000)));
				}
				if (activeOnly)
				{
					parameters.add(new NameValuePair("active", "true"));
				}

				client.get(String.format(API_USER_ALERTS, user.getId()), parameters, header.build(), callback);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return client;
	}

	/**
	 * Retrieve the details of a single alert from it's id
	 *
	 * @param alertId  The id of the alert to fetch
	 * @param callback The callback to fire when the alert has been fetched
	 * @return Returns the network operation
	 */
	public AsyncHttpClient getAlertDetails(String alertId, ResponseHandler callback)
	{
		AsyncHttpClient client = new AsyncHttpClient(AlertSettings.getInstance().getApiUrl() + AlertSettings.getInstance().getApiVersion());
		if (!TextUtils.isEmpty(alertId))
		{
			try
			{
				// Only the custom headers are sent here, with no device Authorization.
				client.get(String.format(API_ALERT, alertId), CUSTOM_HEADERS, callback);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return client;
	}
}
