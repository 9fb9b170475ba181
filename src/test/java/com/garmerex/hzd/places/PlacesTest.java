/*
 * Robolectric tests that drive the Places tab, a place's details screen, its hazard settings and
 * the full map screen, for a signed-up user whose places are saved on the device and synced to the
 * server that ApiManager calls. The static helpers build places, sign the user up through userWith
 * (which waits until the server holds every place), open a screen, and read rows, texts and
 * dialogs. Each test then clicks views and checks the UI, the server's copy through stored(),
 * shared preferences or WorkManager state. Several tests call server.stop() part way through so
 * that later syncs fail, then check that the change is rolled back and TIMED_OUT is toasted. The
 * static details controller and the main field are set by details() and trackSwitch(), so those
 * calls must come before any step that reads them.
 */
package com.garmerex.hzd.places;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.garmerex.AppTestCase;
import com.garmerex.alerts.data.Event;
import com.garmerex.alerts.lib.manager.EventManager;
import com.garmerex.alerts.lib.manager.ApiManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.User;
import com.garmerex.controller.adapter.base.HeaderViewRecyclerAdapter;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.Feature;
import com.garmerex.geojson.Point;
import com.garmerex.hzd.MainActivity;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.*;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.lib.service.LocationWorker;
import com.garmerex.view.EventSettingsView;
import com.garmerex.view.PersistentToast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;

import net.callumtaylor.asynchttp.response.GsonResponseHandler;

/** Jobs 15-27: the Places tab, a place's details, its hazards and their options, for a signed-up user with places */
public class PlacesTest extends AppTestCase
{
	/**
	 * Toast text expected whenever a sync is attempted after server.stop().
	 */
	static final String TIMED_OUT = "The request timed out. Please try again.";

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs()
	{
		// Holds the tracking_location and skipped_location_card flags that the tests read.
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	static MonitoredLocation place(String name, boolean tracked)
	{
		// Every place gets the same circle, longitude first: (-0.1276, 51.5072) with a 1610 m
		// radius, which is just over one mile (1609.344 m) and is shown as "1mi" on the details
		// screen.
		MonitoredLocation place = new MonitoredLocation().setName(name).setRegion(new Circle(-0.1276, 51.5072, 1610f));
		// The tracked flag marks the current-location place, which the list puts first.
		place.getOptions().setTracked(tracked);
		// The defaults give each place two alerts (Severe weather and Flood, as the hazard test
		// reads them), so removing one setting leaves "1 alert".
		MonitoredLocationHelper.addDefaultSettingsToLocation(place);
		return place;
	}

	/** Signs up with the places, saved on the device and on the server */
	static MonitoredLocation userWith(MonitoredLocation... places) throws Exception
	{
		// signedUpUser() comes from the base class; the places are appended to its own location
		// list before it is saved.
		signedUpUser().getLocations().addAll(Arrays.asList(places));
		UserManager.getInstance().save();
		UserManager.getInstance().syncLocations();
		// Polls the server until it holds exactly as many places as were passed, so each test
		// starts from a synced state.
		waitFor(() -> stored().size() == places.length);
		// Returns null when no places are given, so the result is only used by tests that pass at
		// least one.
		return places.length > 0 ? places[0] : null;
	}

	/** The user's places as the API stand-in holds them */
	static List<MonitoredLocation> stored() throws Exception
	{
		// The handler gathers the server's reply as a User parsed with the app's own Gson, so
		// stored() shows what was synced rather than the device copy.
		GsonResponseHandler<User> got = new GsonResponseHandler<User>(UserManager.getInstance().getGson(), User.class) {};
		ApiManager.getInstance().getUser(UserManager.getInstance().getUser(), got);
		// The request is asynchronous, so the content is polled until it arrives.
		waitFor(() -> got.getContent() != null);
		return got.getContent().getLocations();
	}

	static void locationServices(boolean on)
	{
		// Both the GPS and network providers are switched together, so location services read as
		// wholly on or wholly off.
		LocationManager manager = app().getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	/** The main screen, switched to the Places tab through the drawer */
	static MainActivity placesTab()
	{
		// setup() takes the activity through create, start and resume.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		// Declines the notification permission request the main screen opens at start, which also
		// takes that intent off the started-activity queue so later getNextStartedActivity() calls
		// see the test's own intents.
		answerPermission(main, Manifest.permission.POST_NOTIFICATIONS, false);
		((ViewGroup)main.findViewById(R.id.navigation_container)).getChildAt(1).performClick();
		// Runs the main looper's pending tasks so the Places fragment and its list are in place.
		idle(0);
		return main;
	}

	/**
	 * Kept so tests can pause, resume or recreate the details screen after opening it.
	 */
	static ActivityController<MonitoredLocationDetailsActivity> details;

	/** The details screen of the place, from the intent the Places tab sends */
	static Activity details(MonitoredLocation place)
	{
		// The place travels as Kryo bytes under "location", the same form assertDetailsOf reads
		// from the Places tab's intent.
		Intent intent = new Intent(app(), MonitoredLocationDetailsActivity.class).putExtra("location", KryoManager.getInstance().asBytes(place));
		details = Robolectric.buildActivity(MonitoredLocationDetailsActivity.class, intent).setup();
		idle(0);
		return details.get();
	}

	/** Answers the system's permission dialog the activity opened */
	static void answerPermission(Activity activity, String permission, boolean granted)
	{
		// Must be called straight after the request, so the next started activity is the
		// permission dialog's intent.
		Intent ask = shadowOf(activity).getNextStartedActivity();
		// The grant is made before the result is delivered, so a permission check made while
		// handling the result sees it.
		if (granted) shadowOf(app()).grantPermissions(permission);
		// The extras mirror the platform's permission result, where 0 is PERMISSION_GRANTED and -1
		// is PERMISSION_DENIED.
		shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
			.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{granted ? 0 : -1}));
	}

	static View row(MainActivity main, int position)
	{
		RecyclerView list = main.findViewById(R.id.recycler_view);
		// Measures and lays the list out 10000 px tall so every row is bound;
		// findViewHolderForAdapterPosition returns null for a position with no bound holder.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 10000);
		// Positions are adapter positions, which include any header rows of the wrapping adapter.
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The text of a view inside, or "-" when it is hidden */
	static String text(View view, int id)
	{
		// Returns "-" for INVISIBLE as well as GONE, so a hidden field can be checked inside one
		// expected string.
		return view.findViewById(id).getVisibility() == View.VISIBLE ? ((TextView)view.findViewById(id)).getText().toString() : "-";
	}

	static AlertDialog dialog()
	{
		// Only the most recently shown dialog is returned, so each step must read it right after
		// the action that opens it.
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	/** Long-press a place, Remove, Yes */
	static void remove(MainActivity main, int position)
	{
		row(main, position).performLongClick();
		// Item 1 of the long-press menu is Remove; item 0 is Edit.
		shadowOf(dialog()).clickOnItem(1);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static HeaderViewRecyclerAdapter adapter(MainActivity main)
	{
		return (HeaderViewRecyclerAdapter)((RecyclerView)main.findViewById(R.id.recycler_view)).getAdapter();
	}

	@Test public void placesListedTrackedFirstThenByNameWithCountsAndOpened() throws Exception
	{
		// Dropping home's first setting leaves it one alert, giving the "1 alert" text.
		MonitoredLocation home = place("home", false);
		home.getSettings().remove(0);
		// The expected order is the tracked place, then "home" before "Work"; since 'h' (104)
		// sorts after 'W' (87) by plain char order, names are compared ignoring case.
		userWith(place("Work", false), home, place("My current location", true));
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// The contacts preferences map a place's identifier to contact ids, so these four ids give
		// home "4 people".
		app().getSharedPreferences("contacts", 0).edit().putStringSet(home.getIdentifier(), new HashSet<>(Arrays.asList("1", "2", "3", "4"))).apply();
		MainActivity main = placesTab();
		String rows = "";
		for (int i = 0; i < 3; i++) rows += text(row(main, i), R.id.name) + ": " + text(row(main, i), R.id.summary) + "\n";
		assertEquals("My current location: You are monitoring 2 alerts and 0 people\nhome: You are monitoring 1 alert and 4 people\n"
			+ "Work: You are monitoring 2 alerts and 0 people\n", rows);
		// With four people on home, the third chip of its row reads "+2".
		assertEquals("+2", text(((ViewGroup)row(main, 1).findViewById(R.id.people_container)).getChildAt(2), R.id.overflow));
		// The tracked place's first chip reads "You" rather than a contact.
		assertEquals("You", text(((ViewGroup)row(main, 0).findViewById(R.id.people_container)).getChildAt(0), R.id.overflow));
		assertEquals(1, adapter(main).getFooterCount());

		// A tap opens home's details, and the Edit item of the long-press menu opens Work's
		// details the same way.
		row(main, 1).performClick();
		assertDetailsOf("home", shadowOf(main).getNextStartedActivity());
		row(main, 2).performLongClick();
		assertEquals("Edit", dialog().getListView().getAdapter().getItem(0));
		shadowOf(dialog()).clickOnItem(0);
		assertDetailsOf("Work", shadowOf(main).getNextStartedActivity());
	}

	@Test public void longPressOnAPlaceOpensItsMenuAndNotItsDetails() throws Exception
	{
		userWith(place("Work", false));
		MainActivity main = placesTab();
		View row = row(main, 0);
		// A real touch sequence: down, the clock moved past the long-press timeout by 100 ms, then
		// up, so the test proves the up event is not also taken as a click.
		long down = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		idle(0);
		assertTrue(dialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test public void noPlacesShowsAddButtonAndANewPlaceIsListed() throws Exception
	{
		// No places, so userWith returns null and waits for an empty server list.
		userWith();
		MainActivity main = placesTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_locations).getVisibility());
		// The floating add button is hidden while the empty state with its own add button shows.
		assertEquals(View.GONE, main.findViewById(R.id.fab_ad).getVisibility());
		main.findViewById(R.id.add_location).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchLocationActivity.class.getName(), search.getComponent().getClassName());
		// The default is false, so this holds both when the extra is false and when it is absent.
		assertFalse(search.getBooleanExtra("is_first_location", false));

		// the add flow (jobs 8-14) adds the place and returns it
		MonitoredLocation added = place("Gran's", false);
		// The place is added to the user before the result comes back, since the list is filled
		// from the user's places; -1 is RESULT_OK.
		UserManager.getInstance().addLocation(added);
		shadowOf(main).receiveResult(search, -1, new Intent().putExtra(SearchLocationActivity.RESULT_LOCATION, KryoManager.getInstance().asBytes(added)));
		assertEquals("Gran's", text(row(main, 0), R.id.name));
		// Once a place exists the floating button starts the same search screen.
		main.findViewById(R.id.fab_ad).performClick();
		assertEquals(SearchLocationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The Places fragment kept while its view is made anew (as back from a back stack): its places are listed again */
	@Test public void placesListedAgainInANewView() throws Exception
	{
		userWith(place("home", false));
		MainActivity main = placesTab();
		Fragment places = main.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
		// Detaching and attaching with commitNow() destroys and rebuilds the fragment's view at
		// once while the fragment itself is kept.
		main.getSupportFragmentManager().beginTransaction().detach(places).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(places).commitNow();
		assertEquals("home", text(row(main, 0), R.id.name));
	}

	@Test public void locationServicesCardEnablesOrSkips() throws Exception
	{
		userWith(place("home", false));
		// Providers are off before the tab opens, so the location-services card shows as the one
		// header.
		locationServices(false);
		MainActivity main = placesTab();
		assertEquals(1, adapter(main).getHeaderCount());
		assertEquals(View.GONE, main.findViewById(R.id.track_location).getVisibility());

		// No activity resolves the settings intent yet, so the click falls back to a toast.
		main.findViewById(R.id.enable).performClick();
		assertEquals("Turn on location services to monitor your current location.", ShadowToast.getTextOfLatestToast());
		// Registering a ResolveInfo makes the settings intent resolvable, so the second click
		// starts it.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), new ResolveInfo());
		main.findViewById(R.id.enable).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		locationServices(true);
		// Result code 0 is RESULT_CANCELED, yet with providers now on the card goes and the
		// tracking row appears.
		shadowOf(main).receiveResult(settings, 0, null);
		assertEquals(0, adapter(main).getHeaderCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.track_location).getVisibility());

		locationServices(false);
		// A fresh main screen with providers off shows the card again; Skip records the preference
		// and hides the card while the tracking row stays hidden.
		main = placesTab();
		main.findViewById(R.id.skip).performClick();
		assertTrue(prefs().getBoolean("skipped_location_card", false));
		assertEquals(0, adapter(main).getHeaderCount());
		assertEquals(View.GONE, main.findViewById(R.id.track_location).getVisibility());
	}

	private static void assertDetailsOf(String name, Intent intent)
	{
		assertEquals(MonitoredLocationDetailsActivity.class.getName(), intent.getComponent().getClassName());
		// The place is read back from its Kryo bytes, so the name checked is the one the details
		// screen will receive.
		assertEquals(name, KryoManager.getInstance().fromBytes(intent.getByteArrayExtra("location"), MonitoredLocation.class).getName());
	}

	@Test public void removePlaceSyncsOrRollsBackInPlace() throws Exception
	{
		userWith(place("a", false), place("b", false), place("c", false));
		MainActivity main = placesTab();
		// Removing "b" at position 1 moves "c" up to position 1.
		remove(main, 1);
		waitFor(() -> stored().size() == 2);
		assertEquals("c", text(row(main, 1), R.id.name));

		server.stop();
		// Taken before the failing removal so it can be compared after the rollback.
		MonitoredLocation c = UserManager.getInstance().getUser().getLocations().get(1);
		remove(main, 1);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(TIMED_OUT, ShadowToast.getTextOfLatestToast());
		// The user's list and the row both hold "c" again at position 1 after the failed sync.
		assertEquals(c, UserManager.getInstance().getUser().getLocations().get(1));
		assertEquals("c", text(row(main, 1), R.id.name));
	}

	/**
	 * Set by trackSwitch() for tests that need the main screen after flipping the switch.
	 */
	private MainActivity main;

	/** The phone finds itself at 51.45 N 2.58 W */
	private static void fix()
	{
		// A network-provider location in Bristol (51.45 N, 2.58 W), which the tracked place is
		// expected to be centred on.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(51.45);
		location.setLongitude(-2.58);
		// Pending main-thread tasks run before the location is delivered to the shadow
		// LocationManager.
		idle(0);
		shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
	}

	private static WorkInfo.State worker() throws Exception
	{
		// Unique work is named after LocationWorker's class; the last entry is taken as the
		// newest, and an empty list makes get() throw.
		List<WorkInfo> infos = WorkManager.getInstance(app()).getWorkInfosForUniqueWork(LocationWorker.class.getName()).get();
		return infos.get(infos.size() - 1).getState();
	}

	private static boolean tracking()
	{
		return prefs().getBoolean("tracking_location", false);
	}

	private CompoundButton trackSwitch(boolean permitted)
	{
		// The location permission is granted before the tab opens when permitted, and services are
		// on so the tracking row is visible.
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
		// tracking_location turns true once the new place is synced.
		waitFor(PlacesTest::tracking);
		// The tracked place is stored after home, at index 1.
		MonitoredLocation tracked = stored().get(1);
		Circle region = (Circle)tracked.getRegion();
		// Traced: the name is "My current location", tracked is true, longitude -2.58 and latitude
		// 51.45 come from the simulated location, the radius keeps 1610.0, and there are two
		// default settings.
		assertEquals("My current location true -2.58 51.45 1610.0 2", tracked.getName() + " " + tracked.getOptions().isTracked() + " " + region.getCoordinates().getLongitude() + " "
			+ region.getCoordinates().getLatitude() + " " + region.getRadius() + " " + tracked.getSettings().size());
		assertEquals(WorkInfo.State.ENQUEUED, worker());

		// With the server down, turning tracking off fails, so the switch comes back on, the same
		// place stays tracked and the preference stays true.
		server.stop();
		track.performClick();
		waitFor(track::isChecked);
		assertEquals(tracked.getIdentifier(), MonitoredLocationHelper.getTrackedLocation().getIdentifier());
		assertTrue(tracking());
		assertEquals(TIMED_OUT, ShadowToast.getTextOfLatestToast());
	}

	/** Tracking turned on, then another tab chosen before the fix: the place is still tracked, and remembered so */
	@Test public void trackOnEndsAfterTheTabIsLeft() throws Exception
	{
		userWith(place("home", false));
		// Another tab is chosen before any location arrives; the location that comes later still
		// leads to a tracked place on the server.
		trackSwitch(true).performClick();
		((ViewGroup)main.findViewById(R.id.navigation_container)).getChildAt(0).performClick();
		fix();
		waitFor(PlacesTest::tracking);
		assertEquals(2, stored().size());
	}

	/** No fix comes: the switch goes back off and says so */
	@Test public void trackWithoutAFixTurnsBackOff() throws Exception
	{
		userWith(place("home", false));
		CompoundButton track = trackSwitch(true);
		track.performClick();
		// Seven seconds pass with no location delivered, after which the switch is off and the
		// toast explains why.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertFalse(track.isChecked());
		assertEquals("Your current location could not be found.", ShadowToast.getTextOfLatestToast());
	}

	@Test public void trackAsksPermissionFirstAndRollsBackWhenSyncFails() throws Exception
	{
		userWith(place("home", false));
		CompoundButton track = trackSwitch(false);
		// Without permission the click asks for it and leaves the switch off until it is answered.
		track.performClick();
		assertFalse(track.isChecked());
		// The server is stopped before the grant, so the sync that follows the location fails and
		// undoes the switch, the tracked place and the preference.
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
		// Tracking is set up by hand: the preference is set and the worker scheduled, as if it had
		// been turned on earlier.
		prefs().edit().putBoolean("tracking_location", true).apply();
		LocationWorker.scheduleWorker();
		CompoundButton track = trackSwitch(true);
		assertTrue(track.isChecked());
		// Removing the tracked place clears the preference, unchecks the switch, empties the
		// server list, cancels the worker and shows a dialog.
		remove(main, 0);
		waitFor(() -> !tracking());
		assertFalse(track.isChecked());
		assertTrue(stored().isEmpty());
		assertEquals(WorkInfo.State.CANCELLED, worker());
		assertEquals("Your current location is no longer monitored.", shadowOf(dialog()).getMessage());
	}

	@Test public void renameAndRadiusSyncedOnLeavingAndMapOpens() throws Exception
	{
		MonitoredLocation home = userWith(place("home", false));
		Activity activity = details(home);
		activity.findViewById(R.id.nick_name_group).performClick();
		idle(0);
		EditText name = dialog().findViewById(R.id.edit_text);
		// The rename dialog starts filled with the current name.
		assertEquals("home", name.getText().toString());
		name.setText("Mum's");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		View screen = activity.getWindow().getDecorView();
		assertEquals("Mum's", text(screen, R.id.nick_name));

		SeekBar radius = activity.findViewById(R.id.radius_slider);
		assertEquals("1mi", text(screen, R.id.radius));
		radius.setProgress(0);
		// Progress 0 is raised to 1, so the radius never goes below one mile.
		assertEquals(1, radius.getProgress());
		radius.setProgress(5);
		// setProgress() from code does not call onStopTrackingTouch, so it is called here to apply
		// the new radius as a drag would.
		shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
		assertEquals("5mi", text(screen, R.id.radius));

		// the photo search stand-in has no photo near London: the header is the map alone, which opens the full map
		waitFor(() -> activity.findViewById(R.id.header_image).getVisibility() == View.GONE);
		// With no photo the toolbar has no map action, and the header itself opens the full map.
		assertNull(((Toolbar)activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_map));
		activity.findViewById(R.id.map_click).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapDetailActivity.class.getName(), map.getComponent().getClassName());
		// The map screen gets the place as Kryo bytes under "extra", already carrying the new
		// name.
		assertEquals("Mum's", KryoManager.getInstance().fromBytes(map.getByteArrayExtra("extra"), MonitoredLocation.class).getName());

		// Pausing the details screen syncs the edits; 5 miles is 5 × 1609.344 = 8046.72 m, checked
		// within 0.01.
		details.pause();
		waitFor(() -> stored().get(0).getName().equals("Mum's"));
		assertEquals(5 * 1609.344, ((Circle)stored().get(0).getRegion()).getRadius(), 0.01);
	}

	@Test public void renameDialogOutlivesRotation() throws Exception
	{
		MonitoredLocation home = userWith(place("home", false));
		details(home).findViewById(R.id.nick_name_group).performClick();
		idle(0);
		((EditText)dialog().findViewById(R.id.edit_text)).setText("Mum's");
		details.recreate();
		idle(0);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("Mum's", text(details.get().getWindow().getDecorView(), R.id.nick_name));
	}

	private static GoogleMap fullMap(Object extra, Class<?> type, boolean rotate)
	{
		// The map screen reads the object from Kryo bytes under "extra" and its class name from
		// "extra_class".
		Intent intent = new Intent().putExtra("extra", KryoManager.getInstance().asBytes(extra)).putExtra("extra_class", type.getName());
		ActivityController<MapDetailActivity> full = Robolectric.buildActivity(MapDetailActivity.class, intent).setup();
		if (rotate) full.recreate();
		// The map arrives through a callback, so it is caught in a one-element array; it stays
		// null if the callback has not run after idling.
		GoogleMap[] map = {null};
		((SupportMapFragment)full.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		idle(0);
		return map[0];
	}

	@Test public void fullMapRedrawnAfterRotationAndEmptyListDrawsNothing() throws Exception
	{
		// Markers are drawn again after recreation, titled with the place's name, and an empty
		// list draws none.
		GoogleMap map = fullMap(place("home", false), MonitoredLocation.class, true);
		waitFor(() -> !map.getMarkers().isEmpty());
		assertEquals("home", map.getMarkers().get(0).getTitle());
		assertTrue(fullMap(new ArrayList<>(), ArrayList.class, false).getMarkers().isEmpty());
	}

	private static View toast(Activity activity)
	{
		// Returns the persistent toast's view in the activity's decor, or null when none is shown.
		return activity.findViewById(R.id.persistent_toast_decor_id);
	}

	@Test public void savingToastShownOnceInItsScreenAndEachDismissedByItsOwn() throws Exception
	{
		MonitoredLocation home = userWith(place("home", false));
		MainActivity main = placesTab();
		Activity activity = details(home);
		// each pause saves: one toast, in the screen itself, updated in place
		details.pause().resume().pause();
		assertEquals("Saving your places...", text(toast(activity), R.id.label));
		PersistentToast.dismissAll();
		assertNull(toast(activity));

		// Dismissing the first toast twice leaves the second one, shown in the main screen, in
		// place.
		PersistentToast first = PersistentToast.makeToast(activity, "first", false).show();
		PersistentToast second = PersistentToast.makeToast(main, "second", false).show();
		first.dismiss();
		first.dismiss();
		assertNull(toast(activity));
		// dismissed from another thread, and also here before that runs
		Thread other = new Thread(PersistentToast::dismissAll);
		other.start();
		other.join();
		second.dismiss();
		idle(0);
		assertNull(toast(main));
	}

	@Test public void peopleAddedViewedAndRemoved() throws Exception
	{
		// Registers the test's contacts provider under the contacts authority so picked rows
		// resolve to names.
		Robolectric.setupContentProvider(com.garmerex.Contacts.class, ContactsContract.AUTHORITY);
		MonitoredLocation home = userWith(place("home", false));
		Activity activity = details(home);
		activity.findViewById(R.id.add_contact).performClick();
		answerPermission(activity, Manifest.permission.READ_CONTACTS, true);
		// Each pick returns a phone row URI, then a new add click starts the next picker; the ids
		// are 7, 7 again, then 8.
		for (String picked : new String[]{"7", "7", "8"})
		{
			Intent pick = shadowOf(activity).getNextStartedActivity();
			assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
			shadowOf(activity).receiveResult(pick, -1, new Intent().setData(Uri.withAppendedPath(pick.getData(), picked)));
			activity.findViewById(R.id.add_contact).performClick();
		}
		assertEquals("Unable to add contact from selected third-party service.", ShadowToast.getTextOfLatestToast());
		SharedPreferences people = app().getSharedPreferences("contacts", 0);
		// Afterwards only "7" is kept, once, and the latest toast is the failure text.
		assertEquals(Collections.singleton("7"), people.getStringSet(home.getIdentifier(), null));
		ViewGroup contacts = activity.findViewById(R.id.contact_container);
		View ann = contacts.getChildAt(0);
		assertEquals("Ann Lee", text(ann, R.id.name));
		// Drops the picker started by the last add click, so the next started activity is the one
		// the tap opens.
		shadowOf(activity).getNextStartedActivity();
		ann.performClick();
		// The tap opens the contact whose id, 42, the picked phone row maps to.
		assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42"), shadowOf(activity).getNextStartedActivity().getData());
		ann.performLongClick();
		// Item 0 of the long-press menu removes the person from the screen and from the stored
		// set.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(0, contacts.getChildCount());
		assertTrue(people.getStringSet(home.getIdentifier(), null).isEmpty());
	}

	@Test public void deleteFromDetailsOrRestoreWhenSyncFails() throws Exception
	{
		MonitoredLocation home = place("home", false), work = place("work", false);
		userWith(home, work);
		Activity activity = details(home);
		// The activity finishes only after a successful removal, with its toast; pausing then
		// leaves one place on the server.
		delete(activity);
		waitFor(activity::isFinishing);
		assertEquals("The place was removed.", ShadowToast.getTextOfLatestToast());
		details.pause();
		assertEquals(1, stored().size());

		// With the server down the removal fails: the screen stays open and work stays first in
		// the user's list.
		server.stop();
		Activity again = details(work);
		delete(again);
		waitFor(() -> "The place could not be removed.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		assertEquals(work.getIdentifier(), UserManager.getInstance().getUser().getLocations().get(0).getIdentifier());
	}

	private static void delete(Activity activity)
	{
		activity.findViewById(R.id.delete_button).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test public void photoHeaderSwitchesToMap() throws Exception
	{
		// the photo search stand-in has a photo of Leeds
		MonitoredLocation home = place("home", false).setRegion(new Point(-1.55, 53.8));
		userWith(home);
		Activity activity = details(home);
		Menu menu = ((Toolbar)activity.findViewById(R.id.toolbar)).getMenu();
		// The header image's tag is set once the photo loads, which is what the wait checks.
		waitFor(() -> activity.findViewById(R.id.header_image).getTag() != null);
		assertEquals(View.GONE, activity.findViewById(R.id.radius_group).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.header_image).getVisibility());
		assertFalse(menu.findItem(R.id.action_photo).isVisible());
		activity.findViewById(R.id.map_click).performClick();
		// While the photo shows, the header does not open the full map.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The map action swaps the photo for the map, shows the photo action, and makes the header
		// open the full map.
		shadowOf(activity).clickMenuItem(R.id.action_map);
		idle(0);
		assertEquals(View.GONE, activity.findViewById(R.id.header_image).getVisibility());
		assertTrue(menu.findItem(R.id.action_photo).isVisible());
		activity.findViewById(R.id.map_click).performClick();
		assertEquals(MapDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test public void placeWithNoCentreShowsItsMapAlone() throws Exception
	{
		// A region given as a Feature with point geometry loads no photo, so the header shows the
		// map alone.
		Feature area = new Feature();
		area.setGeometry(new Point(-1.55, 53.8));
		Activity activity = details(place("home", false).setRegion(area));
		waitFor(() -> activity.findViewById(R.id.header_image).getVisibility() == View.GONE);
	}

	private static MonitoredLocationSetting setting(Activity activity, int event)
	{
		// Reads the place back from the activity's result intent and finds the setting for an
		// event id; null means that hazard is off.
		return MonitoredLocationHelper.findMonitoredLocationSetting(event, KryoManager.getInstance().fromBytes(shadowOf(activity).getResultIntent().getByteArrayExtra("location"), MonitoredLocation.class));
	}

	/** The card of a hazard in a category */
	private static View hazard(Activity hazards, int category, int event)
	{
		// Category index first, then hazard index within that category; getChildAt returns null
		// past the end, which ends the loop below.
		return ((ViewGroup)((ViewGroup)hazards.findViewById(R.id.settings_wrapper)).getChildAt(category).findViewById(R.id.disaster_settings_wrapper)).getChildAt(event);
	}

	@Test public void hazardsByCategoryTurnedOnOrOffAndSyncedFromDetails() throws Exception
	{
		MonitoredLocation home = userWith(place("home", false));
		Activity activity = details(home);
		activity.findViewById(R.id.change_notification_settings).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		Activity hazards = Robolectric.buildActivity(MonitoredLocationNotificationsActivity.class, open).setup().get();
		ViewGroup categories = hazards.findViewById(R.id.settings_wrapper);
		String shown = "";
		for (int c = 0; c < categories.getChildCount(); c++)
		{
			shown += text(categories.getChildAt(c), R.id.title) + ":";
			for (int e = 0; hazard(hazards, c, e) != null; e++)
			{
				View event = hazard(hazards, c, e);
				// Each hazard adds its title, whether its switch is on and its summary, or "-"
				// when the summary is hidden.
				shown += " " + text(event, R.id.title) + " " + ((Checkable)event.findViewById(R.id.enabled)).isChecked() + " " + text(event, R.id.summary) + ";";
			}
		}
		assertEquals("Weather: Severe weather true Currently: Alerts from, notify; Snow and ice false -;Flooding: Flood true Currently: Alerts from, notify;Security: Terrorism false -;", shown);

		// Turning Snow and ice on and Flood off removes event 1's setting and adds event 3's with
		// notify on, and the new card shows the default summary.
		hazard(hazards, 0, 1).findViewById(R.id.enabled).performClick();
		hazard(hazards, 1, 0).findViewById(R.id.enabled).performClick();
		assertNull(setting(hazards, 1));
		assertEquals(true, setting(hazards, 3).getSettings().get("notify"));
		assertEquals("Currently: Alerts from, notify", text(hazard(hazards, 0, 1), R.id.summary));

		// The hazards result is handed back to details; after the pause the server holds two
		// settings: one default left and one added.
		shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(hazards).getResultIntent());
		details.pause();
		waitFor(() -> MonitoredLocationHelper.findMonitoredLocationSetting(3, stored().get(0)) != null);
		assertEquals(2, stored().get(0).getSettings().size());
	}

	@Test public void hazardTogglesKeepTheirOwnStateAndResultAfterRotation()
	{
		Intent intent = new Intent().putExtra("location", KryoManager.getInstance().asBytes(place("home", false)));
		ActivityController<MonitoredLocationNotificationsActivity> controller = Robolectric.buildActivity(MonitoredLocationNotificationsActivity.class, intent).setup();
		// Flood is turned off before recreation; afterwards each switch keeps its state and the
		// result intent still lacks event 1 while keeping event 2.
		hazard(controller.get(), 1, 0).findViewById(R.id.enabled).performClick();
		Activity hazards = controller.recreate().get();
		assertTrue(((Checkable)hazard(hazards, 0, 0).findViewById(R.id.enabled)).isChecked());
		assertFalse(((Checkable)hazard(hazards, 1, 0).findViewById(R.id.enabled)).isChecked());
		assertFalse(((Checkable)hazard(hazards, 2, 0).findViewById(R.id.enabled)).isChecked());
		assertNull(setting(hazards, 1));
		assertNotNull(setting(hazards, 2));
	}

	@Test public void hazardOptionsEditedOrTurnedOff() throws Exception
	{
		Intent intent = new Intent().putExtra("location", KryoManager.getInstance().asBytes(place("home", false)));
		Activity hazards = Robolectric.buildActivity(MonitoredLocationNotificationsActivity.class, intent).setup().get();
		hazard(hazards, 1, 0).performClick();
		Intent open = shadowOf(hazards).getNextStartedActivity();
		// Tapping a hazard card, not its switch, opens its options for event id 1.
		assertEquals(1, open.getIntExtra("event", 0));
		Activity options = Robolectric.buildActivity(EventSettingsActivity.class, open).setup().get();
		ViewGroup controls = options.findViewById(R.id.subview_container);
		assertTrue(((CompoundButton)options.findViewById(R.id.enabled)).isChecked());
		assertEquals(3, controls.getChildCount());
		// the event's config in order: notify and sound switches, the severity slider (language is fixed)
		assertEquals("Sound", text(controls.getChildAt(1), R.id.label));
		controls.getChildAt(1).findViewById(R.id.toggle).performClick();
		// Severity starts at "(2+)"; moving the slider to 0 gives "(1+)", the low end of its
		// range.
		assertEquals("(2+)", text(controls.getChildAt(2), R.id.value));
		// its range 1-3 starts at the far left
		((SeekBar)controls.getChildAt(2).findViewById(R.id.slider)).setProgress(0);
		assertEquals("(1+)", text(controls.getChildAt(2), R.id.value));
		options.onBackPressed();
		// The TreeMap sorts the keys, so the string is stable; back press puts the edits, sound on
		// and severity 1, in the result.
		assertEquals("{language=eng, notify=true, severity=1.0, sound=true}", new TreeMap<>(setting(options, 1).getSettings()).toString());
		shadowOf(hazards).receiveResult(open, Activity.RESULT_OK, shadowOf(options).getResultIntent());
		assertEquals("Currently: Alerts from, notify, sound", text(hazard(hazards, 1, 0), R.id.summary));

		// The options screen is opened again from the same intent; turning the hazard off disables
		// its controls and back press leaves no setting for event 1.
		options = Robolectric.buildActivity(EventSettingsActivity.class, open).setup().get();
		options.findViewById(R.id.enabled).performClick();
		assertFalse(options.findViewById(R.id.toggle).isEnabled());
		options.onBackPressed();
		assertNull(setting(options, 1));
		// left without a result: the hazard stays as it was
		hazard(hazards, 1, 0).performClick();
		// A cancelled result with no intent leaves the card's summary as it was.
		shadowOf(hazards).receiveResult(shadowOf(hazards).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("Currently: Alerts from, notify, sound", text(hazard(hazards, 1, 0), R.id.summary));
	}

	@Test public void hazardOptionsBuiltOnceAndNoneForAHazardWithout()
	{
		EventSettingsView options = new EventSettingsView(new ContextThemeWrapper(app(), R.style.AppTheme));
		Event flood = EventManager.getInstance().getEventForId(1);
		// Populating twice still gives three controls, so earlier ones are replaced rather than
		// added to.
		options.populateFor(flood);
		options.populateFor(flood);
		ViewGroup controls = options.findViewById(R.id.subview_container);
		assertEquals(3, controls.getChildCount());
		// An event with a null config gives no controls at all.
		options.populateFor(new Event(1, flood.getName(), null));
		assertEquals(0, controls.getChildCount());
	}
}
