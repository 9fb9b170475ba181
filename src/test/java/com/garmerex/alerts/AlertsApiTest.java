/*
 * Runs the alerts library's ApiManager and UserManager against the local API server set up by
 * AppTestCase. Before each test, AlertSettings is rebuilt and pointed back at that server, and
 * every UserManager listener callback is recorded as a short string in calls. Assertions can then
 * compare the exact order of syncs, failures and place or device changes. Requests answer
 * asynchronously, so Result and awaitCalls run the main looper in 10 ms steps for up to about 5 s
 * before the checks.
 */
package com.garmerex.alerts;

import com.garmerex.alerts.lib.manager.ApiManager;
import com.garmerex.alerts.lib.manager.UserManager;
import com.garmerex.alerts.lib.util.DeviceUtils;
import com.garmerex.alerts.model.Alert;
import com.garmerex.alerts.model.Device;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationOption;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.User;
import com.garmerex.AppTestCase;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.Point;
import com.garmerex.geojson.Polygon;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.callumtaylor.asynchttp.obj.ConnectionInfo;
import net.callumtaylor.asynchttp.response.GsonResponseHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The alerts library against the API stand-in: users, places, devices, alerts
 */
public class AlertsApiTest extends AppTestCase
{
	private UserManager users;
	private final List<String> calls = new ArrayList<>();
	private String deviceId;

	@Before public void configure()
	{
		// The builder sets its own API URL, as settingsBuiltOnceAndChangedLive shows, so the next
		// line has to point the settings back at the test server.
		new AlertSettings.Builder(RuntimeEnvironment.getApplication()).api("https://alerts.api.example/", "v1.1/").build();
		AlertSettings.getInstance().setApiUrl(server.getUrl());
		users = AlertSettings.getInstance().getUserManager();
		// This listener is registered first, which is why removeListener(0) in
		// placesAndDevicesChangeOnlyOnRealChange removes exactly this one.
		users.addListener(new UserManager.SimpleListener()
		{
			@Override public void onUserSynced(User user)
			{
				calls.add("synced " + user.getId());
			}

			@Override public void onUserSyncFail(ConnectionInfo info, Object content)
			{
				// The body is part of the string, so a failure shows what came back. A 401 from
				// the server is expected to arrive with null content.
				calls.add("fail " + info.responseCode + " " + content);
			}

			@Override public void onUserLocationsSynced(List<MonitoredLocation> locations)
			{
				// Records only the first place's radius, so it needs at least one place, with a
				// Circle region, such as home.
				calls.add("locations " + locations.size() + " " + ((Circle)locations.get(0).getRegion()).getRadius());
			}

			@Override public void onUserDevicesSynced(List<Device> devices)
			{
				calls.add("devices " + devices.get(0).getIdentifier());
			}

			@Override public void onLocationAdded(MonitoredLocation location)
			{
				calls.add("+location " + location.getIdentifier());
			}

			@Override public void onLocationRemoved(MonitoredLocation location)
			{
				calls.add("-location " + location.getIdentifier());
			}

			@Override public void onDeviceAdded(Device device)
			{
				calls.add("+device " + device.getIdentifier());
			}

			@Override public void onDeviceRemoved(Device device)
			{
				calls.add("-device " + device.getIdentifier());
			}
		});
	}

	@After public void resetPages()
	{
		// PAGE_COUNT is a static shared by every test. Putting 20 back stops a test that lowers it
		// from changing the pages that later tests get.
		ApiManager.PAGE_COUNT = 20;
	}

	/** Waits for the handler's onFinish on the main thread */
	static class Result<T> extends GsonResponseHandler<T>
	{
		/**
		 * Volatile, so the polling loop in await sees the write from whichever thread runs
		 * onFinish.
		 */
		volatile boolean done;

		Result(Type type)
		{
			super(AlertSettings.getInstance().getUserManager().getGson(), type);
		}

		@Override public void onFinish()
		{
			done = true;
		}

		Result<T> await()
		{
			// 500 rounds of idle(10) wait about 5 s, and each round runs the queued main-looper
			// work that delivers onFinish. The assert fails the test if no answer came.
			for (int i = 0; i < 500 && !done; i++)
			{
				idle(10);
			}
			assertTrue("no answer", done);
			return this;
		}
	}

	private void awaitCalls(int count)
	{
		// Unlike Result.await, this returns quietly on timeout, so the following assertEquals on
		// calls shows which callbacks did arrive.
		for (int i = 0; i < 500 && calls.size() < count; i++)
		{
			idle(10);
		}
	}

	private static MonitoredLocation home()
	{
		List<MonitoredLocationSetting> settings = Arrays.asList(new MonitoredLocationSetting(1, new HashMap<String, Object>(), new ArrayList<>()), new MonitoredLocationSetting(2, new HashMap<String, Object>(), new ArrayList<>()));
		// The settings list is copied into an ArrayList because Arrays.asList is fixed-size and
		// the place's list may need to change. The circle's radius of 2000 comes back from the
		// sync as "2000.0".
		return new MonitoredLocation("home", "Home", "12 High St", new Circle(-0.1276, 51.5072, 2000f), new MonitoredLocationOption(), new ArrayList<>(settings));
	}

	/** A user created on the server, with this device and the home place */
	private User createdUser()
	{
		// The identifier comes from the ANDROID_ID that AppTestCase stores, so a second create in
		// createUserGivesNewIdOnceADevice can send the same device again.
		deviceId = DeviceUtils.getAndroidId(RuntimeEnvironment.getApplication());
		User user = new User("", new ArrayList<>(Arrays.asList(new Device().setIdentifier(deviceId))), new ArrayList<MonitoredLocation>());
		Result<User> result = new Result<>(User.class);
		ApiManager.getInstance().createUser(user, result);
		User created = result.await().getContent();
		// Home is added only on the local copy after creation. The server hears of it only when a
		// test calls syncLocations.
		created.getLocations().add(home());
		// Makes this the user that UserManager syncs, so sync, syncLocations and syncDevices act
		// on it.
		users.setUser(created);
		return created;
	}

	private List<String> alertIds(User user, Long timestamp, int page, boolean active)
	{
		// The TypeToken keeps the List<Alert> element type, which a plain List.class would lose,
		// so Gson builds Alert objects rather than maps.
		Result<List<Alert>> result = new Result<>(new TypeToken<List<Alert>>(){}.getType());
		ApiManager.getInstance().getUserAlerts(user, timestamp, page, active, result);
		return ids(result.await().getContent());
	}

	private static List<String> ids(List<Alert> alerts)
	{
		List<String> ids = new ArrayList<>();
		for (Alert alert : alerts)
		{
			ids.add(alert.getId());
		}
		return ids;
	}

	@Test public void settingsBuiltOnceAndChangedLive()
	{
		AlertSettings.Builder builder = new AlertSettings.Builder(RuntimeEnvironment.getApplication()).api("http://one/", "v2/");
		AlertSettings settings = builder.build();
		// An anonymous subclass gives a distinct instance. The assertSame below checks that
		// passing it to the builder after build still replaces the shared ApiManager.
		ApiManager api = new ApiManager() {};
		builder.apiManager(api);
		assertSame(settings, AlertSettings.getInstance());
		assertSame(api, ApiManager.getInstance());
		assertEquals("http://one/v2/", settings.getApiUrl() + settings.getApiVersion());
		assertTrue(settings.getEventManager() != null && settings.getZoneManager() != null && settings.getUserManager() != null);
	}

	@Test public void createUserGivesNewIdOnceADevice()
	{
		User first = createdUser();
		User user = new User("", new ArrayList<>(Arrays.asList(new Device().setIdentifier(deviceId))), new ArrayList<MonitoredLocation>());
		Result<User> again = new Result<>(User.class);
		ApiManager.getInstance().createUser(user, again);
		assertFalse(first.getId().isEmpty());
		// A second create with the same device identifier must give back the first user's id with
		// a 200, not a new user.
		assertEquals(first.getId(), again.await().getContent().getId());
		assertEquals(200, again.getConnectionInfo().responseCode);
		assertEquals(deviceId, again.getContent().getDevices().get(0).getIdentifier());
	}

	@Test public void placesAndDevicesChangeOnlyOnRealChange()
	{
		users.setUser(new User());
		users.addLocation(home());
		// The second add of an equal place, and later of an equal device, must fire no callback,
		// so each appears only once in calls. Sameness is judged by identifier here.
		users.addLocation(home());
		assertFalse(users.removeLocation("work"));
		assertTrue(users.removeLocation("home"));
		users.addDevice(new Device().setIdentifier("d1"));
		users.addDevice(new Device().setIdentifier("d1"));
		// Removal works both with a Device object and with an identifier string. The second
		// attempt finds nothing, returns false and fires no callback.
		assertTrue(users.removeDevice(new Device().setIdentifier("d1")));
		assertFalse(users.removeDevice("d1"));
		// Drops the recording listener, so the final addLocation changes the user's places but
		// adds nothing to calls.
		users.removeListener(0);
		users.addLocation(home());
		assertEquals(Arrays.asList("+location home", "-location home", "+device d1", "-device d1"), calls);
		// One place remains because home was removed and then added again after the listener was
		// gone.
		assertEquals(1, users.getUser().getLocations().size());
	}

	@Test public void syncSendsUserPlacesAndDevices()
	{
		User user = createdUser();
		users.syncLocations();
		// Each sync is awaited before the next one starts, so the three callbacks land in calls in
		// a fixed order.
		awaitCalls(1);
		users.syncDevices();
		awaitCalls(2);
		users.sync();
		awaitCalls(3);
		assertEquals(Arrays.asList("locations 1 2000.0", "devices " + user.getDevices().get(0).getIdentifier(), "synced " + user.getId()), calls);

		Result<User> stored = new Result<>(User.class);
		// Reading the user back shows the place reached the server itself, not just the local
		// callback.
		ApiManager.getInstance().getUser(user, stored);
		assertEquals("home", stored.await().getContent().getLocations().get(0).getIdentifier());
	}

	@Test public void syncWithUnknownDeviceFails()
	{
		User user = createdUser();
		// Only the local device identifier changes, so the server no longer knows the device and
		// rejects the sync with 401 and no parsed body.
		user.getDevices().get(0).setIdentifier("someone-else");
		users.syncLocations();
		awaitCalls(1);
		assertEquals(Arrays.asList("fail 401 null"), calls);
	}

	@Test public void noUserIdOrDeviceSendsNothing()
	{
		// Nothing here may reach the server. sync runs with no user id, getUserAlerts gets a user
		// with no id, and putUserLocations gets a user with no device. After 200 ms neither
		// handler has finished and no listener fired.
		users.sync();
		// A raw List.class is enough, because this handler is expected never to receive a body.
		Result<List<Alert>> noId = new Result<>(List.class);
		ApiManager.getInstance().getUserAlerts(new User().setDevices(new ArrayList<>(Arrays.asList(new Device().setIdentifier("d")))), null, 1, false, noId);
		Result<User> noDevice = new Result<>(User.class);
		ApiManager.getInstance().putUserLocations(new User().setId("someone"), noDevice);
		idle(200);
		assertFalse(noId.done || noDevice.done);
		assertTrue(calls.isEmpty());
	}

	@Test public void alertsComeByPageNewestFirst()
	{
		User user = createdUser();
		users.syncLocations();
		awaitCalls(1);
		// Lowers the page size to two, newest first, and a page past the last one must come back
		// as an empty list rather than an error.
		ApiManager.PAGE_COUNT = 2;
		assertEquals(Arrays.asList("a7", "a3"), alertIds(user, null, 0, false));
		assertEquals(Arrays.asList("a2", "a1"), alertIds(user, -1L, 2, false));
		assertEquals(Arrays.asList(), alertIds(user, null, 3, false));
	}

	@Test public void alertsFilterByTimestampAndActive()
	{
		User user = createdUser();
		users.syncLocations();
		awaitCalls(1);
		Result<List<Alert>> active = new Result<>(new TypeToken<List<Alert>>(){}.getType());
		// With active set to true, only alerts still in force are returned, so a2 drops out of the
		// full list.
		ApiManager.getInstance().getUserAlerts(user, null, 0, 50, true, active);
		assertEquals(Arrays.asList("a7", "a3", "a1"), ids(active.await().getContent()));
		// as they stood at 2024-05-02T12:00:00Z (plus 999 ms that are cut off)
		assertEquals(Arrays.asList("a2", "a1"), alertIds(user, 1714651200999L, 1, false));
	}

	@Test public void alertDetailsByIdOr404()
	{
		Result<Alert> found = new Result<>(Alert.class);
		ApiManager.getInstance().getAlertDetails("a7", found);
		Alert alert = found.await().getContent();
		assertEquals(1, alert.getEvent());
		// Checks that the region parses as a Polygon and the marker as a Point, and that the point
		// lies inside the polygon.
		assertTrue(((Polygon)alert.getRegion()).contains((Point)alert.getMarker()));

		Result<Alert> missing = new Result<>(Alert.class);
		ApiManager.getInstance().getAlertDetails("nope", missing);
		assertEquals(404, missing.await().getConnectionInfo().responseCode);
		// A 404 still yields a non-null content object, only one without an id.
		assertNull(missing.getContent().getId());
	}

	@Test public void bodyThatDoesNotParse()
	{
		User user = createdUser();
		Result<User> asUser = new Result<>(User.class);
		// An alert list read as a User does not fail: it gives a User whose id is the empty
		// string.
		ApiManager.getInstance().getUserAlerts(user, null, 1, false, asUser);
		assertEquals("", asUser.await().getContent().getId());

		Result<List<Alert>> asList = new Result<>(new TypeToken<List<Alert>>(){}.getType());
		// A single alert read as a list gives null content rather than an exception.
		ApiManager.getInstance().getAlertDetails("a1", asList);
		assertNull(asList.await().getContent());
	}
}
