package com.garmerex.hzd.places;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.controller.adapter.base.HeaderViewRecyclerAdapter;
import com.garmerex.hzd.MainActivity;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.MonitoredLocationDetailsActivity;
import com.garmerex.hzd.location.SearchLocationActivity;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.manager.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

/** Jobs 15, 16, 19, 20, 21: the Places tab */
public class PlacesListTest extends PlacesTestCase
{
	@Test public void placesListedTrackedFirstThenByNameWithCounts() throws Exception
	{
		MonitoredLocation home = place("home", false);
		home.getSettings().remove(0);
		userWith(place("Work", false), home, place("My current location", true));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		RuntimeEnvironment.getApplication().getSharedPreferences("contacts", 0).edit().putStringSet(home.getIdentifier(), new HashSet<>(Arrays.asList("1", "2", "3", "4"))).apply();
		MainActivity main = placesTab();
		String[] rows = new String[3];
		for (int i = 0; i < 3; i++)
		{
			rows[i] = ((TextView)row(main, i).findViewById(R.id.name)).getText() + ": " + ((TextView)row(main, i).findViewById(R.id.summary)).getText();
		}
		assertArrayEquals(new String[]{"My current location: You are monitoring 2 alerts and 0 people", "home: You are monitoring 1 alert and 4 people", "Work: You are monitoring 2 alerts and 0 people"}, rows);
		ViewGroup people = row(main, 1).findViewById(R.id.people_container);
		assertEquals("+2", ((TextView)people.getChildAt(2).findViewById(R.id.overflow)).getText());
		assertEquals("You", ((TextView)((ViewGroup)row(main, 0).findViewById(R.id.people_container)).getChildAt(0).findViewById(R.id.overflow)).getText());
		assertEquals(1, ((HeaderViewRecyclerAdapter)((RecyclerView)main.findViewById(R.id.recycler_view)).getAdapter()).getFooterCount());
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
		idle(0);
		assertEquals("Gran's", ((TextView)row(main, 0).findViewById(R.id.name)).getText());
		assertEquals(View.GONE, main.findViewById(R.id.no_locations).getVisibility());
		main.findViewById(R.id.fab_ad).performClick();
		assertEquals(SearchLocationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test public void locationServicesCardEnablesOrSkips() throws Exception
	{
		userWith(place("home", false));
		locationServices(false);
		MainActivity main = placesTab();
		HeaderViewRecyclerAdapter adapter = (HeaderViewRecyclerAdapter)((RecyclerView)main.findViewById(R.id.recycler_view)).getAdapter();
		assertEquals(1, adapter.getHeaderCount());
		assertEquals(View.GONE, main.findViewById(R.id.track_location).getVisibility());

		main.findViewById(R.id.enable).performClick();
		assertEquals("Turn on location services to monitor your current location.", ShadowToast.getTextOfLatestToast());
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), new android.content.pm.ResolveInfo());
		main.findViewById(R.id.enable).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		locationServices(true);
		shadowOf(main).receiveResult(settings, 0, null);
		assertEquals(0, adapter.getHeaderCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.track_location).getVisibility());

		locationServices(false);
		main = placesTab();
		main.findViewById(R.id.skip).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("skipped_location_card", false));
		assertEquals(0, ((HeaderViewRecyclerAdapter)((RecyclerView)main.findViewById(R.id.recycler_view)).getAdapter()).getHeaderCount());
		assertEquals(View.GONE, main.findViewById(R.id.track_location).getVisibility());
	}

	@Test public void tapOrLongPressEditOpensDetails() throws Exception
	{
		userWith(place("home", false), place("Work", false));
		MainActivity main = placesTab();
		row(main, 1).performClick();
		assertDetailsOf("Work", shadowOf(main).getNextStartedActivity());
		row(main, 0).performLongClick();
		AlertDialog options = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("Edit", options.getListView().getAdapter().getItem(0));
		shadowOf(options).clickOnItem(0);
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
		waitFor(() -> stored().getLocations().size() == 2);
		assertEquals("c", ((TextView)row(main, 1).findViewById(R.id.name)).getText());

		server.stop();
		MonitoredLocation c = UserManager.getInstance().getUser().getLocations().get(1);
		remove(main, 1);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The request timed out. Please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(c, UserManager.getInstance().getUser().getLocations().get(1));
		assertEquals("c", ((TextView)row(main, 1).findViewById(R.id.name)).getText());
	}

	private static void remove(MainActivity main, int position)
	{
		row(main, position).performLongClick();
		shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).clickOnItem(1);
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
