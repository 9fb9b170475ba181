/*
 * Runs BootActivity against the local API server and checks what it leaves behind: the registered
 * user and device, saved preferences, the content on disk, and the activity it moves to. boot() is
 * shared by the tests. It builds BootActivity, waits for asynchronous work to queue the next
 * intent, and returns that intent. stored() reads a user back from the server through ApiManager,
 * to compare with the local copy. The @Before gives the device a fixed ANDROID_ID, so the
 * identifier stays the same across boots within a test.
 */
package com.garmerex.hzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.garmerex.AppTestCase;
import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.lib.manager.ApiManager;
import com.garmerex.alerts.lib.manager.EventManager;
import com.garmerex.alerts.model.LocationSettingFeed;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationOption;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.User;
import com.garmerex.alerts.server.AlertsApiServer;
import com.garmerex.geojson.Circle;
import com.garmerex.hzd.signup.SignupStartActivity;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.lib.util.DeviceUtils;
import com.garmerex.storm.ContentSettings;

import net.callumtaylor.asynchttp.response.GsonResponseHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Jobs 1-4: BootActivity registers this device with the API stand-in, installs the content and moves on.
 */
public class StartupTest extends AppTestCase
{
	/** The device's ANDROID_ID (Robolectric has none, and the app then makes a new device id on each call) */
	@Before public void androidId()
	{
		// Tests compare against DeviceUtils.getAndroidId rather than this literal, so only its
		// staying the same matters.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d5a1b2c3d4");
	}

	private static SharedPreferences prefs()
	{
		// These are the preferences the app writes "user_id", "completed_startup" and
		// "migration_1.3.1" to.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Launches BootActivity and returns the activity it starts */
	static Intent boot() throws Exception
	{
		Activity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		// Registration and content work finish off the main thread, so the test waits until an
		// intent is queued.
		waitFor(() -> shadowOf(boot).peekNextStartedActivity() != null);
		// BootActivity must finish itself, so going back does not return to it.
		assertTrue(boot.isFinishing());
		return shadowOf(boot).getNextStartedActivity();
	}

	private static User stored(User user) throws Exception
	{
		// The handler's content stays null until a response is parsed into a User; waitFor polls
		// for that.
		GsonResponseHandler<User> handler = new GsonResponseHandler<User>(UserManager.getInstance().getGson(), User.class) {};
		ApiManager.getInstance().getUser(user, handler);
		waitFor(() -> handler.getContent() != null);
		return handler.getContent();
	}

	@Test public void newDeviceRegistersAndGoesToSignup() throws Exception
	{
		assertEquals(SignupStartActivity.class.getName(), boot().getComponent().getClassName());
		User user = UserManager.getInstance().getUser();
		// The registered device carries this device's ANDROID_ID and the content's app id as its
		// system.
		assertEquals(DeviceUtils.getAndroidId(RuntimeEnvironment.getApplication()), user.getDevices().get(0).getIdentifier());
		assertEquals(ContentSettings.getInstance().getAppId(), user.getDevices().get(0).getSystem());
		assertEquals(user.getId(), prefs().getString("user_id", null));
		// The id saved locally matches the id the server returns for that user.
		assertEquals(user.getId(), stored(user).getId());
		// 201: startup not completed; a new install counts as migrated
		assertFalse(prefs().getBoolean("completed_startup", false));
		// A new install has nothing to migrate, so the migration flag is set straight away.
		assertTrue(prefs().getBoolean("migration_1.3.1", false));
		UserManager.getInstance().setUser(null);
		// Clearing the in-memory user and re-initialising reloads it from storage, which proves
		// registration saved it.
		UserManager.getInstance().initialise();
		assertEquals(user.getId(), UserManager.getInstance().getUser().getId());
	}

	@Test public void knownUserGoesToMain() throws Exception
	{
		User user = signedUpUser();
		assertEquals(MainActivity.class.getName(), boot().getComponent().getClassName());
		// reinstalled: nothing saved, the server knows the device (200) and startup counts as completed
		prefs().edit().clear().commit();
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "user").delete();
		UserManager.getInstance().setUser(null);
		assertEquals(MainActivity.class.getName(), boot().getComponent().getClassName());
		// The same user comes back from the server rather than a new one.
		assertEquals(user.getId(), UserManager.getInstance().getUser().getId());
		assertTrue(prefs().getBoolean("completed_startup", false));
	}

	@Test public void outdatedContentIsReplacedAndReloaded() throws Exception
	{
		File content = ContentSettings.getInstance().getContentDirectory();
		new File(content, "data").mkdirs();
		// Content dated "0" with an empty events list is older than the bundle, so boot must
		// replace it.
		Files.write(new File(content, ".timestamp").toPath(), "0".getBytes());
		Files.write(new File(content, "data/events.json").toPath(), "[]".getBytes());
		((MainApplication)RuntimeEnvironment.getApplication()).initAll();
		// initAll loads that stale content, so no events are known before boot.
		assertTrue(EventManager.getInstance().getEvents().isEmpty());

		boot();
		// The timestamp file now holds the bundle's timestamp, and the reloaded events are no
		// longer empty.
		assertEquals(String.valueOf(ContentSettings.getInstance().getBundleTimestamp()), new String(Files.readAllBytes(new File(content, ".timestamp").toPath())));
		assertFalse(EventManager.getInstance().getEvents().isEmpty());
	}

	@Test public void failedRegistrationShowsRetryWhichTriesAgain() throws Exception
	{
		// With the server stopped, registration fails.
		server.stop();
		Activity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		View panel = boot.findViewById(R.id.internet_connectivity_container);
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, boot.findViewById(R.id.progress).getVisibility());
		// On failure the connectivity panel replaces the progress view, and no user is created.
		assertTrue(UserManager.getInstance().getUser() == null);

		boot.findViewById(R.id.wifi_settings).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(boot).getNextStartedActivity().getAction());

		// A new server needs its URL set again, because the API URL points at the stopped one.
		server = new AlertsApiServer();
		AlertSettings.getInstance().setApiUrl(server.getUrl());
		boot.findViewById(R.id.retry).performClick();
		// Retry hides the panel immediately, before the new request answers.
		assertEquals(View.GONE, panel.getVisibility());
		waitFor(() -> shadowOf(boot).peekNextStartedActivity() != null);
		assertEquals(SignupStartActivity.class.getName(), shadowOf(boot).getNextStartedActivity().getComponent().getClassName());
	}

	@Test public void migration131AddsDefaultFeedsOnlyWhereNone() throws Exception
	{
		User user = signedUpUser();
		List<LocationSettingFeed> own = new ArrayList<>(Arrays.asList(new LocationSettingFeed("Own", "fre")));
		List<MonitoredLocationSetting> settings = Arrays.asList(new MonitoredLocationSetting(2, new HashMap<String, Object>(), new ArrayList<>()), new MonitoredLocationSetting(1, new HashMap<String, Object>(), own));
		// The location's first setting (type 2) has no feeds; the second (type 1) has its own
		// feed.
		user.getLocations().add(new MonitoredLocation("home", "Home", "1 High St", new Circle(-0.1, 51.5, 1610f), new MonitoredLocationOption(), new ArrayList<>(settings)));
		UserManager.getInstance().save();

		assertEquals(MainActivity.class.getName(), boot().getComponent().getClassName());
		assertTrue(prefs().getBoolean("migration_1.3.1", false));
		waitFor(() -> !stored(user).getLocations().isEmpty());
		List<MonitoredLocationSetting> synced = stored(user).getLocations().get(0).getSettings();
		assertEquals(Arrays.asList(new LocationSettingFeed("Met", "eng")), synced.get(0).getFeeds());
		// The migration added the default feed only to the empty setting and kept the existing
		// feed as it was.
		assertEquals(own, synced.get(1).getFeeds());

		// done once: later feeds are left alone
		UserManager.getInstance().getUser().getLocations().get(0).getSettings().get(0).getFeeds().clear();
		boot();
		// The migration flag is now set, so a second boot leaves the cleared feeds empty.
		assertTrue(UserManager.getInstance().getUser().getLocations().get(0).getSettings().get(0).getFeeds().isEmpty());
	}
}
