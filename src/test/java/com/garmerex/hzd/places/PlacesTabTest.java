package com.garmerex.hzd.places;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.controller.adapter.base.HeaderViewRecyclerAdapter;
import com.garmerex.geojson.Circle;
import com.garmerex.hzd.MainActivity;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.MonitoredLocationDetailsActivity;
import com.garmerex.hzd.location.SearchLocationActivity;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.lib.service.LocationWorker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

/** Jobs 15-21 on the Places tab: the list, adding, the location services card, opening, removing, tracking my location */
public class PlacesTabTest extends PlacesTestCase
{
	private static HeaderViewRecyclerAdapter adapter(MainActivity main)
	{
		return (HeaderViewRecyclerAdapter)((RecyclerView)main.findViewById(R.id.recycler_view)).getAdapter();
	}

	@Test public void placesListedTrackedFirstThenByNameWithCounts() throws Exception
	{
		MonitoredLocation home = place("home", false);
		home.getSettings().remove(0);
		userWith(place("Work", false), home, place("My current location", true));
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		app().getSharedPreferences("contacts", 0).edit().putStringSet(home.getIdentifier(), new HashSet<>(Arrays.asList("1", "2", "3", "4"))).apply();
		MainActivity main = placesTab();
		String rows = "";
		for (int i = 0; i < 3; i++) rows += text(row(main, i), R.id.name) + ": " + text(row(main, i), R.id.summary) + "\n";
		assertEquals("My current location: You are monitoring 2 alerts and 0 people\nhome: You are monitoring 1 alert and 4 people\n"
			+ "Work: You are monitoring 2 alerts and 0 people\n", rows);
		assertEquals("+2", text(((ViewGroup)row(main, 1).findViewById(R.id.people_container)).getChildAt(2), R.id.overflow));
		assertEquals("You", text(((ViewGroup)row(main, 0).findViewById(R.id.people_container)).getChildAt(0), R.id.overflow));
		assertEquals(1, adapter(main).getFooterCount());
	}

	@Test public void noPlacesShowsAddButtonAndANewPlaceIsListed() throws Exception
	{
		userWith();
		MainActivity main = placesTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_locations).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.fab_ad).getVisibility());
		main.findViewById(R.id.add_location).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchLocationActivity.class.getName(), search.getComponent().getClassName());
		assertFalse(search.getBooleanExtra("is_first_location", false));

		// the add flow (jobs 8-14) adds the place and returns it
		MonitoredLocation added = place("Gran's", false);
		UserManager.getInstance().addLocation(added);
		shadowOf(main).receiveResult(search, -1, new Intent().putExtra(SearchLocationActivity.RESULT_LOCATION, KryoManager.getInstance().asBytes(added)));
		assertEquals("Gran's", text(row(main, 0), R.id.name));
		assertEquals(View.GONE, main.findViewById(R.id.no_locations).getVisibility());
		main.findViewById(R.id.fab_ad).performClick();
		assertEquals(SearchLocationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test public void locationServicesCardEnablesOrSkips() throws Exception
	{
		userWith(place("home", false));
		locationServices(false);
		MainActivity main = placesTab();
		assertEquals(1, adapter(main).getHeaderCount());
		assertEquals(View.GONE, main.findViewById(R.id.track_location).getVisibility());

		main.findViewById(R.id.enable).performClick();
		assertEquals("Turn on location services to monitor your current location.", ShadowToast.getTextOfLatestToast());
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), new ResolveInfo());
		main.findViewById(R.id.enable).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		locationServices(true);
		shadowOf(main).receiveResult(settings, 0, null);
		assertEquals(0, adapter(main).getHeaderCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.track_location).getVisibility());

		locationServices(false);
		main = placesTab();
		main.findViewById(R.id.skip).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("skipped_location_card", false));
		assertEquals(0, adapter(main).getHeaderCount());
		assertEquals(View.GONE, main.findViewById(R.id.track_location).getVisibility());
	}

	@Test public void tapOrLongPressEditOpensDetails() throws Exception
	{
		userWith(place("home", false), place("Work", false));
		MainActivity main = placesTab();
		row(main, 1).performClick();
		assertDetailsOf("Work", shadowOf(main).getNextStartedActivity());
		row(main, 0).performLongClick();
		assertEquals("Edit", dialog().getListView().getAdapter().getItem(0));
		shadowOf(dialog()).clickOnItem(0);
		assertDetailsOf("home", shadowOf(main).getNextStartedActivity());
	}

	private static void assertDetailsOf(String name, Intent intent)
	{
		assertEquals(MonitoredLocationDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(name, KryoManager.getInstance().fromBytes(intent.getByteArrayExtra("location"), MonitoredLocation.class).getName());
	}

	@Test public void removePlaceSyncsOrRollsBackInPlace() throws Exception
	{
		userWith(place("a", false), place("b", false), place("c", false));
		MainActivity main = placesTab();
		remove(main, 1);
		waitFor(() -> stored().size() == 2);
		assertEquals("c", text(row(main, 1), R.id.name));

		server.stop();
		MonitoredLocation c = UserManager.getInstance().getUser().getLocations().get(1);
		remove(main, 1);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(TIMED_OUT, ShadowToast.getTextOfLatestToast());
		assertEquals(c, UserManager.getInstance().getUser().getLocations().get(1));
		assertEquals("c", text(row(main, 1), R.id.name));
	}

	private MainActivity main;

	/** The phone finds itself at 51.45 N 2.58 W */
	private static void fix()
	{
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(51.45);
		location.setLongitude(-2.58);
		idle(0);
		shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
	}

	private static WorkInfo.State worker() throws Exception
	{
		List<WorkInfo> infos = WorkManager.getInstance(app()).getWorkInfosForUniqueWork(LocationWorker.class.getName()).get();
		return infos.get(infos.size() - 1).getState();
	}

	private static boolean tracking()
	{
		return PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("tracking_location", false);
	}

	private CompoundButton trackSwitch(boolean permitted)
	{
		if (permitted) shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		locationServices(true);
		main = placesTab();
		return main.findViewById(R.id.track_location_switch);
	}

	@Test public void trackOnThenOffRollsBackWhenSyncFails() throws Exception
	{
		userWith(place("home", false));
		CompoundButton track = trackSwitch(true);
		track.performClick();
		fix();
		waitFor(PlacesTabTest::tracking);
		MonitoredLocation tracked = stored().get(1);
		Circle region = (Circle)tracked.getRegion();
		assertEquals("My current location true -2.58 51.45 1610.0 2", tracked.getName() + " " + tracked.getOptions().isTracked() + " " + region.getCoordinates().getLongitude() + " "
			+ region.getCoordinates().getLatitude() + " " + region.getRadius() + " " + tracked.getSettings().size());
		assertEquals(WorkInfo.State.ENQUEUED, worker());

		server.stop();
		track.performClick();
		waitFor(track::isChecked);
		assertEquals(tracked.getIdentifier(), MonitoredLocationHelper.getTrackedLocation().getIdentifier());
		assertTrue(tracking());
		assertEquals(TIMED_OUT, ShadowToast.getTextOfLatestToast());
	}

	@Test public void trackAsksPermissionFirstAndRollsBackWhenSyncFails() throws Exception
	{
		userWith(place("home", false));
		CompoundButton track = trackSwitch(false);
		track.performClick();
		assertFalse(track.isChecked());
		server.stop();
		answerPermission(main, Manifest.permission.ACCESS_FINE_LOCATION, true);
		assertTrue(track.isChecked());
		fix();
		waitFor(() -> !track.isChecked());
		assertNull(MonitoredLocationHelper.getTrackedLocation());
		assertFalse(tracking());
		assertEquals(TIMED_OUT, ShadowToast.getTextOfLatestToast());
	}

	@Test public void removingTheTrackedPlaceStopsTracking() throws Exception
	{
		userWith(place("My current location", true));
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("tracking_location", true).apply();
		LocationWorker.scheduleWorker();
		CompoundButton track = trackSwitch(true);
		assertTrue(track.isChecked());
		remove(main, 0);
		waitFor(() -> !tracking());
		assertFalse(track.isChecked());
		assertTrue(stored().isEmpty());
		assertEquals(WorkInfo.State.CANCELLED, worker());
		assertEquals("Your current location is no longer monitored.", shadowOf(dialog()).getMessage());
	}
}
