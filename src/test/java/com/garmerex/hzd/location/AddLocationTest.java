/*
 * Walks the add-a-place flow, from search to people to saving, through SearchLocationActivity and
 * AddPeopleActivity. The Robolectric Geocoder shadow answers searches and map pins with Address
 * objects built here. search() launches the search screen and stores it in searchActivity and
 * searchController, and acceptFirstResult() and several tests reuse those fields, so a search must
 * come before them. accept() returns the intent that the accept button starts; addPeople() opens
 * AddPeopleActivity with it, and location() decodes the place Kryo-serialised into
 * "result_monitored_location". The later tests check contact picking, saving to the server and the
 * user, and the paths that refuse, fail or cancel.
 */
package com.garmerex.hzd.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.AppTestCase;
import com.garmerex.alerts.lib.manager.ApiManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.User;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.Point;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.fragment.AddLocationFinishFragment;
import com.garmerex.hzd.location.fragment.AddPeopleFragment;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.manager.MetaManager;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import net.atomcode.bearing.geocoding.GeocodingTask;
import net.callumtaylor.asynchttp.response.GsonResponseHandler;

/**
 * Jobs 8-14: adding a monitored place. Geocoding runs on Robolectric's Geocoder, maps on the maps stand-in.
 */
public class AddLocationTest extends AppTestCase
{
	private final Application app = RuntimeEnvironment.getApplication();

	private static Address address(String feature, String country, double latitude, double longitude, String... lines)
	{
		// Address lines are stored from index 0; LEEDS has "Leeds" and "West Yorkshire", which the
		// screens show joined as "Leeds, West Yorkshire".
		Address address = new Address(Locale.UK);
		address.setFeatureName(feature);
		address.setCountryCode(country);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		for (int i = 0; i < lines.length; i++)
		{
			address.setAddressLine(i, lines[i]);
		}
		return address;
	}

	/**
	 * Latitude 53.8, longitude -1.55; every other position in this file is measured from here.
	 */
	private static final Address LEEDS = address("Leeds", "GB", 53.8, -1.55, "Leeds", "West Yorkshire");

	/**
	 * Set by each search() call and read again by acceptFirstResult and by tests that finish the
	 * search screen.
	 */
	private SearchLocationActivity searchActivity;

	private ActivityController<SearchLocationActivity> searchController;

	private void geocoder(Address... found)
	{
		// Sets the list the shadowed Geocoder returns for lookups; calling it with no addresses
		// makes every later lookup come back empty.
		shadowOf(GeocodingTask.getGeocoder(app)).setFromLocation(Arrays.asList(found));
	}

	private SearchLocationActivity search(Address... found)
	{
		return search(false, found);
	}

	private SearchLocationActivity search(boolean first, Address... found)
	{
		geocoder(found);
		// "is_first_location" is passed through to the people screen and chooses which finish
		// screen is shown.
		searchController = Robolectric.buildActivity(SearchLocationActivity.class, new Intent(app, SearchLocationActivity.class).putExtra("is_first_location", first)).setup();
		searchActivity = searchController.get();
		idle(0);
		return searchActivity;
	}

	private static void type(Activity activity, String text)
	{
		((TextView)activity.findViewById(R.id.search_input)).setText(text);
		// Moves the main looper's clock 500 ms forward, so work delayed after typing runs before
		// the assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		idle(0);
	}

	private static String text(View root, int id)
	{
		return ((TextView)root.findViewById(id)).getText().toString();
	}

	private static GoogleMap map(Fragment fragment)
	{
		// A one-element array captures the map from the async callback; idle(0) lets the callback
		// run, and the result stays null if it never did.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment)fragment).getMapAsync(m -> map[0] = m);
		idle(0);
		return map[0];
	}

	private static View tapFirstResult(Activity activity)
	{
		// Needs the results list already laid out, which type() has ensured by idling.
		View row = ((RecyclerView)activity.findViewById(R.id.results_list)).findViewHolderForAdapterPosition(0).itemView;
		row.performClick();
		idle(0);
		return row;
	}

	/** Searches for the address, taps the result and accepts it: the intent the search screen starts, or null */
	private Intent accept(boolean first, Address address)
	{
		type(search(first, address), "Leeds");
		return acceptFirstResult();
	}

	private Intent acceptFirstResult()
	{
		tapFirstResult(searchActivity);
		// The accept button is looked up inside the top_search card, since the correct card has an
		// accept button with the same id.
		searchActivity.findViewById(R.id.top_search).findViewById(R.id.accept).performClick();
		// Null when accepting started nothing, for example when the place was refused.
		return shadowOf(searchActivity).getNextStartedActivity();
	}

	private static MonitoredLocation location(Intent intent)
	{
		return KryoManager.getInstance().fromBytes(intent.getByteArrayExtra("result_monitored_location"), MonitoredLocation.class);
	}

	private AddPeopleActivity addPeople(boolean first, Address address)
	{
		// Uses accept(), so searchActivity and searchController now hold the search screen behind
		// this one.
		AddPeopleActivity activity = Robolectric.buildActivity(AddPeopleActivity.class, accept(first, address)).setup().get();
		idle(0);
		return activity;
	}

	private static Fragment shown(AddPeopleActivity activity)
	{
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
	}

	private static void click(AddPeopleActivity activity, int id)
	{
		// Clicks inside whichever fragment fragment_holder currently shows, then idles so that any
		// fragment change happens.
		shown(activity).getView().findViewById(id).performClick();
		idle(0);
	}

	private static void pickContact(AddPeopleActivity activity)
	{
		click(activity, R.id.add_contact);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(Phone.CONTENT_URI, pick.getData());
		// Sends back the picker result a contacts app would give: the Phone row with id 7.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7")));
	}

	private void deviceWithContact()
	{
		// Registers the test contacts provider under the real contacts authority and grants
		// READ_CONTACTS, so picking starts without a permission prompt.
		Robolectric.buildContentProvider(com.garmerex.Contacts.class).create(ContactsContract.AUTHORITY);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
	}

	@Test public void job8FindPlaceByTextSearchKeepsGbOnly()
	{
		// The US Leeds is dropped, so the list shows only the GB result.
		SearchLocationActivity activity = search(LEEDS, address("Leeds", "US", 39.1, -76.4, "Leeds, MD"));
		type(activity, "Lee");
		RecyclerView results = activity.findViewById(R.id.results_list);
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(1, results.getAdapter().getItemCount());
		View row = tapFirstResult(activity);
		assertEquals("Leeds", text(row, R.id.title));
		assertEquals("Leeds, West Yorkshire", text(row, R.id.address));
		View card = activity.findViewById(R.id.top_search);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals("Leeds", text(card, R.id.location_name));
		// Tapping a result hides the list and shows the accept card with the place's name.
		assertEquals(View.GONE, results.getVisibility());
	}

	@Test public void searchNeedsThreeCharactersAndTellsNoResultsOrNoNetwork()
	{
		SearchLocationActivity activity = search();
		View noResults = activity.findViewById(R.id.no_results);
		type(activity, "Le");
		// Two characters do not start a search, so the no-results view stays hidden.
		assertEquals(View.GONE, noResults.getVisibility());
		type(activity, "Xyzzy");
		assertEquals(View.VISIBLE, noResults.getVisibility());
		// An empty answer shows the localised no-results text followed by the query in single
		// quotes.
		assertEquals(LocalisationHelper.localise("_SETUP_LOCATION_NO_RESULTS") + " 'Xyzzy'", text(noResults, R.id.no_results_text));
		assertEquals(View.GONE, activity.findViewById(R.id.correct_card_container).getVisibility());

		// A geocoder error is shown as the no-network message instead of no results.
		shadowOf(GeocodingTask.getGeocoder(app)).setErrorMessage("offline");
		type(activity, "Leeds");
		assertEquals(LocalisationHelper.localise("_SETUP_LOCATION_NO_NETWORK"), text(noResults, R.id.no_results_text));
		noResults.findViewById(R.id.try_again).performClick();
		idle(0);
		// try_again clears the input and hides the message.
		assertEquals("", text(activity.getWindow().getDecorView(), R.id.search_input));
		assertEquals(View.GONE, noResults.getVisibility());
	}

	@Test public void backLeavesAcceptCardThenResultsThenScreen()
	{
		SearchLocationActivity activity = search(LEEDS);
		type(activity, "Leeds");
		tapFirstResult(activity);
		activity.onBackPressed();
		// The first back closes the accept card and brings the results back.
		assertEquals(View.GONE, activity.findViewById(R.id.top_search).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.results_list).getVisibility());
		activity.onBackPressed();
		idle(0);
		// The second back clears the search but keeps the screen open; only the third finishes it.
		assertEquals("", text(activity.getWindow().getDecorView(), R.id.search_input));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test public void correctCardShowsUntilAccepted()
	{
		View card = search().findViewById(R.id.correct_card_container);
		assertEquals(View.VISIBLE, card.getVisibility());
		card.findViewById(R.id.accept).performClick();
		assertEquals(View.GONE, card.getVisibility());
		// Dismissing the correct card stores "card_dismissed" in default preferences, so a new
		// search screen starts with the card hidden.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("card_dismissed", false));
		assertEquals(View.GONE, search().findViewById(R.id.correct_card_container).getVisibility());
	}

	@Test public void job9PickPlaceByMapPinOnMapsStandIn()
	{
		SearchLocationActivity activity = search(LEEDS);
		GoogleMap map = map(activity.getSupportFragmentManager().findFragmentById(R.id.map_view));
		// A map tap reverse-geocodes the point and fills the accept card with the address found.
		map.getOnMapClickListener().onMapClick(new LatLng(53.8, -1.55));
		idle(0);
		View card = activity.findViewById(R.id.top_search);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals("Leeds", text(card, R.id.location_name));
		// what the app drew on the stand-in map: the pin, a 1609 m circle round it, the camera on it
		assertEquals(new LatLng(53.8, -1.55), map.getMarkers().get(0).getPosition());
		assertEquals(new LatLng(53.8, -1.55), map.getCircles().get(0).getCenter());
		// The pin's circle has a radius of 1609 here, while the place built on accept has 1610.
		assertEquals(1609, map.getCircles().get(0).getRadius(), 0);
		assertEquals(new LatLng(53.8, -1.55), map.getCameraPosition().target);
	}

	@Test public void mapPinOutsideGbOrNowhereIsRefused()
	{
		SearchLocationActivity activity = search(address("Calais", "FR", 50.95, 1.85, "Calais"));
		GoogleMap map = map(activity.getSupportFragmentManager().findFragmentById(R.id.map_view));
		// Dragging a pin onto a point that geocodes outside GB raises the UK-only toast and leaves
		// the card hidden.
		map.getOnMarkerDragListener().onMarkerDragEnd(map.addMarker(new MarkerOptions().position(new LatLng(50.95, 1.85))));
		idle(0);
		assertEquals(LocalisationHelper.localise("_ADD_LOCATION_UK_ONLY"), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.top_search).getVisibility());
		// With no address found for the point, the toast says the map found nothing.
		geocoder();
		map.getOnMapClickListener().onMapClick(new LatLng(0, 0));
		idle(0);
		assertEquals(LocalisationHelper.localise("_SEARCH_MAP_NO_RESULTS"), ShadowToast.getTextOfLatestToast());
	}

	@Test public void leavingBeforeTheSearchOrThePinIsAnsweredIsQuiet()
	{
		SearchLocationActivity activity = search(address("Calais", "FR", 50.95, 1.85, "Calais"));
		map(activity.getSupportFragmentManager().findFragmentById(R.id.map_view)).getOnMapClickListener().onMapClick(new LatLng(50.95, 1.85));
		((TextView)activity.findViewById(R.id.search_input)).setText("Cal");
		// The activity is destroyed before the looper runs, with a pin tap and a typed search
		// still waiting.
		searchController.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// After the clock moves on, the latest toast is still the outside-GB refusal, so the typed
		// search shows nothing new once the screen is gone.
		assertEquals(LocalisationHelper.localise("_ADD_LOCATION_UK_ONLY"), ShadowToast.getTextOfLatestToast());
	}

	@Test public void job10AcceptBuildsPlaceWithDefaultSettings() throws Exception
	{
		signedUpUser();
		Intent intent = accept(false, LEEDS);
		assertEquals(AddPeopleActivity.class.getName(), intent.getComponent().getClassName());
		assertFalse(intent.getBooleanExtra("is_first_location", true));
		MonitoredLocation location = location(intent);
		assertEquals("Leeds", location.getName());
		assertEquals("Leeds, West Yorkshire", location.getAddress());
		Circle region = (Circle)location.getRegion();
		// The place's region is a 1610 m circle centred on the accepted address.
		assertEquals(1610, region.getRadius(), 0);
		assertEquals(53.8, region.getCoordinates().getLatitude(), 1e-9);
		assertEquals(-1.55, region.getCoordinates().getLongitude(), 1e-9);
		// hazards_meta flags events 1 and 2 as default; events.json gives their defaults, feeds.json their feeds
		assertEquals(2, location.getSettings().size());
		MonitoredLocationSetting flood = location.getSettings().get(0);
		assertEquals(1, flood.getEvent());
		assertEquals(true, flood.getSettings().get("notify"));
		assertEquals(false, flood.getSettings().get("sound"));
		// The severity default comes back as the Double 2.0, not as an Integer.
		assertEquals(2.0, flood.getSettings().get("severity"));
		assertEquals("EnvAgency", flood.getFeeds().get(0).getCode());
		assertEquals("eng", flood.getFeeds().get(0).getLanguage());
		assertEquals("Met", location.getSettings().get(1).getFeeds().get(0).getCode());

		// a meta with no event list: every event gets its defaults
		MetaManager.getInstance().initialise("{\"events\":null}");
		// Re-accepting on the same search screen after the meta change gives four settings.
		assertEquals(4, location(acceptFirstResult()).getSettings().size());
	}

	@Test public void placeWithinFiveMilesOfAnUntrackedOneIsRefused() throws Exception
	{
		signedUpUser();
		// 0.06 degrees of latitude is about 4.1 miles, 0.08 about 5.5
		MonitoredLocation near = MonitoredLocationHelper.createMonitoredLocationFromAddress(address("Near", "GB", 53.86, -1.55, "Near"));
		UserManager.getInstance().getUser().getLocations().add(near);
		// Leeds lies 0.06 degrees from an untracked place, so it is refused: nothing starts, a
		// toast explains why, and the card closes.
		assertNull(accept(false, LEEDS));
		assertEquals(LocalisationHelper.localise("_MONITOR_ADDRESS_ALREADY_ADDED"), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, searchActivity.findViewById(R.id.top_search).getVisibility());

		near.getOptions().setTracked(true);
		// Marking the nearby place as tracked takes it out of the check.
		assertTrue(acceptFirstResult() != null);
		near.getOptions().setTracked(false);
		// Circle arguments are longitude, latitude, radius; at 53.88 the place is 0.08 degrees
		// away and is accepted despite its 1610 m radius.
		near.setRegion(new Circle(-1.55, 53.88, 1610));
		assertTrue(acceptFirstResult() != null);
		// a place kept as a point counts too
		near.setRegion(new Point(-1.55, 53.88));
		assertTrue(acceptFirstResult() != null);
		near.setRegion(new Point(-1.55, 53.86));
		// A point at the refused 0.06-degree distance is refused too, and at 0.08 it is accepted.
		assertNull(acceptFirstResult());
	}

	@Test public void job11QuestionLeadsToContactsOrFinish() throws Exception
	{
		signedUpUser();
		AddPeopleActivity activity = addPeople(false, LEEDS);
		// The question's title ends with the place's name and a question mark.
		assertEquals(LocalisationHelper.localise("_SETUP_LOCATION_ADDPEOPLEQUESTION_TITLE") + " Leeds?", text(shown(activity).getView(), R.id.title));
		click(activity, R.id.yes);
		assertTrue(shown(activity) instanceof AddPeopleFragment);
		// Answering yes opens the people fragment with cancel shown.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cancel).getVisibility());

		// a new question screen forgets earlier picks
		activity.getPreferences(Context.MODE_PRIVATE).edit().putStringSet("pending_contacts", Collections.singleton("7")).commit();
		AddPeopleActivity next = addPeople(false, LEEDS);
		// A new people screen resets the "pending_contacts" set in its preferences to empty,
		// dropping the stored "7".
		assertEquals(Collections.emptySet(), next.getPreferences(Context.MODE_PRIVATE).getStringSet("pending_contacts", null));
		click(next, R.id.no);
		assertTrue(shown(next) instanceof AddLocationFinishFragment);
		// Answering no goes straight to the finish screen, hides cancel and saves, ending with
		// RESULT_OK.
		assertEquals(View.GONE, next.findViewById(R.id.cancel).getVisibility());
		waitFor(() -> shadowOf(next).getResultCode() == Activity.RESULT_OK);
	}

	@Test public void stepsGoOnAfterRotationAndWhileSaving() throws Exception
	{
		signedUpUser();
		ActivityController<AddPeopleActivity> controller = Robolectric.buildActivity(AddPeopleActivity.class, accept(false, LEEDS)).setup();
		// The screen is recreated at each step; the current fragment, the hidden cancel and the
		// pending save all survive.
		controller.recreate();
		click(controller.get(), R.id.yes);
		controller.recreate();
		click(controller.get(), R.id.finish);
		assertTrue(shown(controller.get()) instanceof AddLocationFinishFragment);
		assertEquals(View.GONE, controller.get().findViewById(R.id.cancel).getVisibility());
		controller.recreate();
		AddPeopleActivity activity = controller.get();
		assertEquals(View.GONE, activity.findViewById(R.id.cancel).getVisibility());
		waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
		assertEquals("Leeds", location(shadowOf(activity).getResultIntent()).getName());
		// Recreating during the save does not add the place twice.
		assertEquals(1, UserManager.getInstance().getUser().getLocations().size());
	}

	@Test public void job12PickContactsFromTheContactsProvider() throws Exception
	{
		deviceWithContact();
		signedUpUser();
		AddPeopleActivity activity = addPeople(false, LEEDS);
		click(activity, R.id.yes);
		pickContact(activity);
		// Picking the same contact twice leaves a single row and a single pending id.
		pickContact(activity);
		ViewGroup contacts = shown(activity).getView().findViewById(R.id.contact_container);
		assertEquals(1, contacts.getChildCount());
		assertEquals("Ann Lee", text(contacts.getChildAt(0), R.id.name));
		SharedPreferences pending = activity.getPreferences(Context.MODE_PRIVATE);
		assertEquals(Collections.singleton("7"), pending.getStringSet("pending_contacts", null));

		contacts.getChildAt(0).performClick();
		// Tapping the row opens the contact's own entry, id 42, not the phone row 7 it was picked
		// through.
		assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42"), shadowOf(activity).getNextStartedActivity().getData());
		contacts.getChildAt(0).performLongClick();
		// Long-pressing opens a dialog whose first item removes the contact from the row list and
		// from the pending set.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals(0, contacts.getChildCount());
		assertEquals(Collections.emptySet(), pending.getStringSet("pending_contacts", null));
	}

	@Test public void addContactAsksForPermissionFirst() throws Exception
	{
		signedUpUser();
		AddPeopleActivity activity = addPeople(false, LEEDS);
		click(activity, R.id.yes);
		click(activity, R.id.add_contact);
		// Without READ_CONTACTS granted, add_contact asks for that permission alone and starts
		// nothing.
		ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(ask.requestedPermissions));
		// Clears the recorded starts, so the next check can only see what the grant caused.
		shadowOf(activity).clearNextStartedActivities();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		// The grant result is delivered by hand, which then opens the contact picker.
		activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		idle(0);
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test public void job13SaveSendsPlaceAndStoresItsContacts() throws Exception
	{
		deviceWithContact();
		User user = signedUpUser();
		Intent started = accept(false, LEEDS);
		SearchLocationActivity search = searchActivity;
		AddPeopleActivity activity = Robolectric.buildActivity(AddPeopleActivity.class, started).setup().get();
		click(activity, R.id.yes);
		pickContact(activity);
		click(activity, R.id.finish);
		waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);

		MonitoredLocation location = location(shadowOf(activity).getResultIntent());
		assertEquals("Leeds", location.getName());
		// The picked phone ids are stored in the "contacts" preferences under the new place's
		// identifier.
		assertEquals(Collections.singleton("7"), app.getSharedPreferences("contacts", Context.MODE_PRIVATE).getStringSet(location.getIdentifier(), null));
		View finish = shown(activity).getView();
		assertEquals(LocalisationHelper.localise("_SETUP_LOCATION_COMPLETION_TITLE") + " Leeds", text(finish, R.id.title));
		// The finish screen lists the people by name after "With".
		assertEquals("With Ann Lee", text(finish, R.id.description));
		assertEquals(1, ((ViewGroup)finish.findViewById(R.id.contact_container)).getChildCount());
		// the photo search stand-in's photo of Leeds
		waitFor(() -> finish.findViewById(R.id.place_image).getVisibility() == View.VISIBLE);
		// the finish screen's stand-in map: the place's circle and a marker titled with its address
		GoogleMap map = map(activity.getSupportFragmentManager().findFragmentById(R.id.map_container));
		assertEquals("Leeds, West Yorkshire", map.getMarkers().get(0).getTitle());
		assertEquals(1610, map.getCircles().get(0).getRadius(), 0);

		// Fetches the user back from the server to check what the save sent.
		GsonResponseHandler<User> stored = new GsonResponseHandler<User>(UserManager.getInstance().getGson(), User.class) {};
		ApiManager.getInstance().getUser(user, stored);
		waitFor(() -> stored.getContent() != null);
		assertEquals(location.getIdentifier(), stored.getContent().getLocations().get(0).getIdentifier());
		// The server holds the place with both of its default settings.
		assertEquals(2, stored.getContent().getLocations().get(0).getSettings().size());
		// Reloading the user manager shows the place kept locally as well.
		UserManager.getInstance().initialise();
		assertEquals(location.getIdentifier(), UserManager.getInstance().getUser().getLocations().get(0).getIdentifier());

		click(activity, R.id.finish);
		assertTrue(activity.isFinishing());
		// Feeding the people screen's result back makes the search screen finish with RESULT_OK
		// and the same place.
		shadowOf(search).receiveResult(started, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals("Leeds", location(shadowOf(search).getResultIntent()).getName());
	}

	@Test public void firstPlaceEndsOnTheOnboardingFinishScreen() throws Exception
	{
		signedUpUser();
		AddPeopleActivity activity = addPeople(true, LEEDS);
		click(activity, R.id.no);
		// For a first place the title puts the place's name before the localised text.
		assertEquals("Leeds " + LocalisationHelper.localise("_STARTUP_LOCATIONADDED_TITLE"), text(shown(activity).getView(), R.id.title));
		waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
		click(activity, R.id.continue_button);
		assertTrue(activity.isFinishing());
		assertEquals("Leeds", location(shadowOf(activity).getResultIntent()).getName());
	}

	@Test public void failedSaveRemovesPlaceAndTells() throws Exception
	{
		signedUpUser();
		// The unknown user id makes the save request fail.
		UserManager.getInstance().getUser().setId("unknown");
		AddPeopleActivity activity = addPeople(false, LEEDS);
		click(activity, R.id.no);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(LocalisationHelper.localise("_SETUP_LOCATION_ALERT_ADDFAILED_TITLE"), ShadowToast.getTextOfLatestToast());
		// After the failure the place is taken off the user again, and the result stays
		// RESULT_CANCELED.
		assertTrue(UserManager.getInstance().getUser().getLocations().isEmpty());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test public void job14CancelClosesBothScreens() throws Exception
	{
		signedUpUser();
		Intent started = accept(false, LEEDS);
		AddPeopleActivity activity = Robolectric.buildActivity(AddPeopleActivity.class, started).setup().get();
		activity.findViewById(R.id.cancel).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// A cancelled result finishes the search screen as cancelled, and no place is added.
		shadowOf(searchActivity).receiveResult(started, Activity.RESULT_CANCELED, null);
		assertTrue(searchActivity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(searchActivity).getResultCode());
		assertTrue(UserManager.getInstance().getUser().getLocations().isEmpty());
	}
}
