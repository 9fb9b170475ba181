/*
 * Checks the alert details screen as reached from the hub list, and what it leads to: its text, a
 * retry after a failed load, sharing, editing the place, help, the full map and contacts at a
 * tracked place. openFromHub() builds the main activity, waits for a single feed row, clicks it,
 * and builds AlertDetailsActivity from the intent the hub started, keeping it in the details field
 * that text() and later steps read. Places come from place(), which syncs a signed-up user's
 * location to the API server before the hub loads. Other tests reach helpers directly: severity
 * names in MetaManager, deferred map actions, kilometre-to-mile conversion, and teardown before
 * the map is ready.
 */
package com.garmerex.hzd.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.data.Timestamp;
import com.garmerex.alerts.model.Alert;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationOption;
import com.garmerex.alerts.server.AlertsApiServer;
import com.garmerex.hzd.MainActivity;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.MapDetailActivity;
import com.garmerex.hzd.location.MonitoredLocationDetailsActivity;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.manager.MetaManager;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.lib.util.AlertUtils;
import com.garmerex.util.map.DeferredMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Jobs 31-38: an alert's details, opened from the hub, and what can be done from them
 */
public class AlertDetailsTest extends AlertsTestCase
{
	/**
	 * Set by openFromHub() or by a test that builds the details itself, and read by text().
	 */
	private Activity details;

	/** Taps the york alert in the hub and opens the details it asks for, loaded from the API */
	private Intent openFromHub() throws Exception
	{
		// Only one feed row is expected, so the click at position 0 opens the york alert.
		MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> feed(hub).getItemCount() == 1);
		((RecyclerView)hub.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
		// The intent the hub started, with the alert as Kryo bytes, is used as is to build the
		// details screen.
		Intent intent = shadowOf(hub).getNextStartedActivity();
		details = Robolectric.buildActivity(AlertDetailsActivity.class, intent).setup().get();
		// Details load asynchronously; waiting until the alert container shows keeps text() from
		// reading empty views.
		waitFor(() -> shown(details, R.id.alert_container));
		return intent;
	}

	private String text(int id)
	{
		// Narrow no-break spaces in formatted times become plain spaces, so the patterns below can
		// match with ordinary spaces.
		return ((TextView)details.findViewById(id)).getText().toString().replace('\u202f', ' ');
	}

	@Test public void alertFromHubShowsItsDetails() throws Exception
	{
		place("york", -1.08, 53.96);
		Intent intent = openFromHub();
		// The hub passes the whole alert as Kryo bytes under the "alert" extra, and its id is the
		// one the server returns for this place.
		assertEquals("y1", KryoManager.getInstance().fromBytes(intent.getByteArrayExtra("alert"), Alert.class).getId());
		assertEquals("Severe weather", text(R.id.alert_type));
		assertEquals("Home, 12 High St", text(R.id.location));
		// updated after it was created
		assertTrue(text(R.id.time).matches("Updated Jun \\d, 2024, .*"));
		assertEquals("Amber warning", text(R.id.severity));
		assertEquals("Issued by Met Office", text(R.id.feed_text));
		assertTrue(text(R.id.effective).matches("In force from Jan \\d, 2099, .*") && text(R.id.expiry).matches("Expires Jan \\d, 2099, .*"));
		// The reason line names the monitored place's address.
		assertEquals("You are seeing this alert because you monitor 12 High St", text(R.id.setting_description));
		assertTrue(shown(details, R.id.storm_content_container) && shown(details, R.id.affected_location_container));
		// an update with no created time is still shown as the update
		Alert alert = KryoManager.getInstance().fromBytes(intent.getByteArrayExtra("alert"), Alert.class);
		Timestamp times = alert.getTimestamps();
		// Only the fourth Timestamp argument is dropped; the other four times are copied from the
		// loaded alert.
		alert.setTimestamps(new Timestamp(times.getEffective(), times.getExpires(), times.getScraped(), null, times.getUpdated()));
		// The changed alert is passed under "alert", the same extra the hub uses.
		details = Robolectric.buildActivity(AlertDetailsActivity.class, new Intent().putExtra("alert", KryoManager.getInstance().asBytes(alert))).setup().get();
		waitFor(() -> shown(details, R.id.alert_container));
		assertTrue(text(R.id.time).matches("Updated Jun \\d, 2024, .*"));
	}

	@Test public void severityNamesLoadFromAFileUriOrTextWithWelshLetters() throws Exception
	{
		// The severity text holds a w with a circumflex (U+0175), so the check proves the letter
		// survives being written and read back.
		String json = "{\"feeds\":[{\"identifier\":\"Met\",\"severities\":[{\"severity\":2,\"text\":\"Rhybudd d\u0175r\"}]}]}";
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hazards_meta.json");
		// Written as UTF-8 bytes; initialise(Uri) must decode it with the same letter.
		Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
		MetaManager.getInstance().initialise(Uri.fromFile(file));
		assertEquals("Rhybudd d\u0175r", MetaManager.getInstance().getMetaFeedForCode("Met").getSeverity(2).getText());
		// The String overload of initialise replaces what was loaded, as the changed first word
		// shows.
		MetaManager.getInstance().initialise(json.replace("Rhybudd", "Perygl"));
		assertEquals("Perygl d\u0175r", MetaManager.getInstance().getMetaFeedForCode("Met").getSeverity(2).getText());
	}

	@Test public void failedLoadShowsErrorUntilReload() throws Exception
	{
		// With the server stopped, loading by "alert_id" fails and the error container shows.
		server.stop();
		details = Robolectric.buildActivity(AlertDetailsActivity.class, new Intent().putExtra("alert_id", "y1")).setup().get();
		waitFor(() -> shown(details, R.id.error_container));
		// The API URL is set to the new server's address before reload, so the retry reaches a
		// running server.
		server = new AlertsApiServer();
		AlertSettings.getInstance().setApiUrl(server.getUrl());
		details.findViewById(R.id.reload_button).performClick();
		waitFor(() -> shown(details, R.id.alert_container));
		assertEquals("Severe weather", text(R.id.alert_type));

		// With neither an "alert" nor an "alert_id" extra, the activity finishes at once and
		// toasts the load error.
		Activity none = Robolectric.buildActivity(AlertDetailsActivity.class).setup().get();
		assertTrue(none.isFinishing());
		assertEquals("Alerts could not be loaded.", ShadowToast.getTextOfLatestToast());
	}

	@Test public void expandIssuerShareMapEditAndHelp() throws Exception
	{
		place("york", -1.08, 53.96);
		openFromHub();
		details.findViewById(R.id.toggle_description).performClick();
		// Expanding raises the description's line cap to 100, relabels the toggle and reveals the
		// effective time.
		assertEquals(100, ((TextView)details.findViewById(R.id.description)).getMaxLines());
		assertEquals("Hide full alert", text(R.id.toggle_description));
		assertTrue(shown(details, R.id.effective));

		details.findViewById(R.id.issued_container).performClick();
		// Tapping the issuer starts a view intent for the issuer's web address.
		assertEquals("http://www.metoffice.gov.uk/", shadowOf(details).getNextStartedActivity().getDataString());

		shadowOf(details).clickMenuItem(R.id.menu_item_share);
		// Share starts a chooser, so the text is read from its wrapped EXTRA_INTENT; it names the
		// place by address.
		Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hazard alert: near 12 High St http://share.hazards.example/brc/hazards/alerts/y1?app=hzd", share.getStringExtra(Intent.EXTRA_TEXT));

		details.findViewById(R.id.edit_location).performClick();
		Intent edit = shadowOf(details).getNextStartedActivity();
		// Editing opens the monitored location screen with the place passed as Kryo bytes.
		assertEquals(MonitoredLocationDetailsActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("york", KryoManager.getInstance().fromBytes(edit.getByteArrayExtra("location"), MonitoredLocation.class).getIdentifier());

		details.findViewById(R.id.alert_help).performClick();
		// Help opens a bundle page given as the "stormui.uri" extra.
		assertEquals("cache://pages/31296.json", shadowOf(details).getNextStartedActivity().getStringExtra("stormui.uri"));

		// the full map (maps stand-in): the alert's region, its marker, and the place's circle
		details.findViewById(R.id.map_container).performClick();
		// The map click started MapDetailActivity; that intent builds it here.
		Activity full = Robolectric.buildActivity(MapDetailActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
		// A one-slot array lets the callback store the map, since a lambda can only capture
		// effectively final locals.
		GoogleMap[] map = {null};
		((SupportMapFragment)((FragmentActivity)full).getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		// Waiting for markers as well as the map means the place and the alert have been drawn.
		waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
		assertEquals(1, map[0].getPolygons().size());
		// the Met square, smoothed once all round: five points on each of its four curves
		assertEquals(20, map[0].getPolygons().get(0).getPoints().size());
		assertEquals(1, map[0].getCircles().size());
		assertEquals("Home", map[0].getMarkers().get(0).getTitle());
		// The place's marker comes first and the alert's second, with its title and snippet joined
		// here.
		assertEquals("Severe weather: Gales along the coast", map[0].getMarkers().get(1).getTitle() + ": " + map[0].getMarkers().get(1).getSnippet());
	}

	@Test public void mapActionsAskedForBeforeTheMapIsReadyRunOnceItIs()
	{
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DeferredMapFragment map = new DeferredMapFragment();
		List<String> ran = new ArrayList<>();
		// The true flag defers this action behind the others, so though added first it runs last.
		map.addDeferredAction(() -> ran.add("after the rest"), true);
		map.addDeferredAction(() -> ran.add("first"));
		// Adding the fragment and idling lets the map become ready, at which point the queued
		// actions run.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
		idle(0);
		assertEquals(Arrays.asList("first", "after the rest"), ran);
	}

	@Test public void distancesInADescriptionTurnToMilesEachOnItsOwn()
	{
		// Each kilometre figure is converted and rounded on its own: 5 km is about 3.1 mi, shown
		// as 3, and 15 km about 9.3 mi, shown as 9.
		assertEquals("Gales within 3 mi, then 9 mi inland", AlertUtils.convertKmsToMiles("Gales within 5km, then 15km inland"));
	}

	/** Left as its place changes, before the map is ready: the late map finds no screen and is dropped */
	@Test public void leftBeforeTheMapIsReady() throws Exception
	{
		MonitoredLocation york = place("york", -1.08, 53.96);
		ActivityController<AlertDetailsActivity> controller = Robolectric.buildActivity(AlertDetailsActivity.class, new Intent().putExtra("alert_id", "y1")).setup();
		// Changing the place while the screen is live starts new work; the screen is then paused,
		// stopped and destroyed before idling lets that work finish, and the test passes if
		// nothing throws.
		UserManager.getInstance().updateLocation(york);
		controller.pause().stop().destroy();
		idle(0);
	}

	@Test public void trackedPlaceIsSharedByCoordinatesAndPeopleThereOpen() throws Exception
	{
		MonitoredLocation york = place("york", -1.08, 53.96);
		// With this option the share text gives the place's coordinates instead of its address.
		york.setOptions(new MonitoredLocationOption(true));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		// A "contacts" preference maps the york place to contact id 7; with the permission granted
		// and the provider registered at ContactsContract.AUTHORITY, the screen can list that
		// person.
		app.getSharedPreferences("contacts", Context.MODE_PRIVATE).edit().putStringSet("york", new HashSet<>(Arrays.asList("7"))).commit();
		Robolectric.setupContentProvider(com.garmerex.Contacts.class, ContactsContract.AUTHORITY);
		openFromHub();
		shadowOf(details).clickMenuItem(R.id.menu_item_share);
		Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Coordinates are shown latitude first, while place() takes longitude first.
		assertEquals("Hazard alert: near 53.96, -1.08 http://share.hazards.example/brc/hazards/alerts/y1?app=hzd", share.getStringExtra(Intent.EXTRA_TEXT));

		ViewGroup people = details.findViewById(R.id.contact_container);
		assertEquals("Call Ann Lee", ((TextView)people.getChildAt(0).findViewById(R.id.name)).getText().toString());
		// Tapping the person starts a view intent for their contact URI.
		people.getChildAt(0).performClick();
		assertEquals("content://com.android.contacts/contacts/42", shadowOf(details).getNextStartedActivity().getDataString());
	}

}
