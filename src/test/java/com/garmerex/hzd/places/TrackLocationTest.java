package com.garmerex.hzd.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CompoundButton;

import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.geojson.Circle;
import com.garmerex.hzd.MainActivity;
import com.garmerex.hzd.R;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.service.LocationWorker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 17, 18: the "track my location" switch */
public class TrackLocationTest extends PlacesTestCase
{
	private static void fix(double lat, double lng)
	{
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		LocationManager manager = (LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		idle(0);
		shadowOf(manager).simulateLocation(location);
		idle(0);
	}

	private static WorkInfo.State worker() throws Exception
	{
		List<WorkInfo> infos = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(LocationWorker.class.getName()).get();
		return infos.isEmpty() ? null : infos.get(infos.size() - 1).getState();
	}

	private static boolean tracking()
	{
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("tracking_location", false);
	}

	@Test public void trackOnThenOffRollsBackWhenSyncFails() throws Exception
	{
		userWith(place("home", false));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		locationServices(true);
		MainActivity main = placesTab();
		CompoundButton track = main.findViewById(R.id.track_location_switch);
		track.performClick();
		fix(51.45, -2.58);
		waitFor(TrackLocationTest::tracking);
		MonitoredLocation tracked = stored().getLocations().get(1);
		assertEquals("My current location", tracked.getName());
		assertTrue(tracked.getOptions().isTracked());
		Circle region = (Circle)tracked.getRegion();
		assertEquals(-2.58, region.getCoordinates().getLongitude(), 1e-9);
		assertEquals(51.45, region.getCoordinates().getLatitude(), 1e-9);
		assertEquals(1610, region.getRadius(), 0);
		assertEquals(2, tracked.getSettings().size());
		assertEquals(WorkInfo.State.ENQUEUED, worker());

		server.stop();
		track.performClick();
		waitFor(track::isChecked);
		assertEquals(tracked.getIdentifier(), MonitoredLocationHelper.getTrackedLocation().getIdentifier());
		assertTrue(tracking());
		assertEquals("The request timed out. Please try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test public void trackAsksPermissionFirstAndRollsBackWhenSyncFails() throws Exception
	{
		userWith(place("home", false));
		locationServices(true);
		MainActivity main = placesTab();
		CompoundButton track = main.findViewById(R.id.track_location_switch);
		track.performClick();
		assertFalse(track.isChecked());
		server.stop();
		answerPermission(main, Manifest.permission.ACCESS_FINE_LOCATION, true);
		assertTrue(track.isChecked());
		fix(51.45, -2.58);
		waitFor(() -> !track.isChecked());
		assertNull(MonitoredLocationHelper.getTrackedLocation());
		assertFalse(tracking());
		assertEquals("The request timed out. Please try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test public void removingTheTrackedPlaceStopsTracking() throws Exception
	{
		userWith(place("My current location", true));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("tracking_location", true).apply();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		locationServices(true);
		LocationWorker.scheduleWorker();
		MainActivity main = placesTab();
		CompoundButton track = main.findViewById(R.id.track_location_switch);
		assertTrue(track.isChecked());
		row(main, 0).performLongClick();
		shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).clickOnItem(1);
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !tracking());
		assertFalse(track.isChecked());
		assertTrue(stored().getLocations().isEmpty());
		assertEquals(WorkInfo.State.CANCELLED, worker());
		assertEquals("Your current location is no longer monitored.", shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).getMessage());
	}
}
