/*
 * Tests app-wide state: saving the user file and reloading it on a restart, the bus events that
 * UserManager changes post, the drawer's review item and its analytics log, and the cache of all
 * alerts. Each test first signs a user up. Results that arrive later, through the bus, a listener
 * or a file, are awaited with waitFor before they are checked. Analytics is checked through log
 * lines under the FirebaseAnalytics tag.
 */
package com.garmerex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.AppTestCase;
import com.garmerex.alerts.model.Alert;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.User;
import com.garmerex.geojson.Circle;
import com.garmerex.hzd.MainActivity;
import com.garmerex.hzd.MainApplication;
import com.garmerex.hzd.R;
import com.garmerex.hzd.feed.AllAlertsActivity;
import com.garmerex.lib.event.LocationAddedEvent;
import com.garmerex.lib.event.LocationRemovedEvent;
import com.garmerex.lib.event.LocationsSyncedEvent;
import com.garmerex.lib.event.UserSyncedEvent;
import com.garmerex.lib.helper.BusHelper;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.manager.UserManager;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * B5 the user file, B6 the feed cache, B8 analytics (Firebase is a stand-in that logs), B10 the bus bridge of MainApplication
 */
public class AppStateTest extends AppTestCase
{
	/**
	 * The test application, used to build fresh UserManager instances as if the app had restarted.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test public void savedUserIsLoadedAtStartAndAnUnreadableFileIsSkipped() throws Exception
	{
		User user = signedUpUser();
		UserManager.getInstance().addLocation(new MonitoredLocation().setName("home").setRegion(new Circle(-1.0, 52.0, 800)));
		// Saved with a location, so the reload can be checked beyond the user id.
		UserManager.getInstance().save();
		UserManager restarted = new UserManager(app);
		// A new UserManager reads the saved file as on a fresh start; initialise must run before
		// getUser.
		restarted.initialise();
		assertEquals(user.getId(), restarted.getUser().getId());
		assertEquals("home", restarted.getUser().getLocations().get(0).getName());

		try (FileWriter out = new FileWriter(UserManager.USER_FILE))
		{
			out.write("not a user");
		}
		restarted = new UserManager(app);
		restarted.initialise();
		// A file that cannot be read gives no user instead of an exception.
		assertNull(restarted.getUser());
	}

	/**
	 * Bus subscriber that records each event it receives as a short string, in the order the
	 * events arrive.
	 */
	public static class Lists
	{
		/**
		 * Entries are "+name" for an added location, "-name" for a removed one, "synced N" for a
		 * location sync and "user id" for a user sync.
		 */
		final List<Object> events = new ArrayList<>();

		@Subscribe public void added(LocationAddedEvent event)
		{
			events.add("+" + event.getLocation().getName());
		}

		@Subscribe public void removed(LocationRemovedEvent event)
		{
			events.add("-" + event.getLocation().getName());
		}

		@Subscribe public void synced(LocationsSyncedEvent event)
		{
			events.add("synced " + event.getLocations().size());
		}

		@Subscribe public void user(UserSyncedEvent event)
		{
			events.add("user " + event.getUser().getId());
		}
	}

	@Test public void userChangesReachTheBus() throws Exception
	{
		User user = signedUpUser();
		Lists lists = new Lists();
		BusHelper.getInstance().register(lists);
		MonitoredLocation home = new MonitoredLocation().setName("home").setRegion(new Circle(-1.0, 52.0, 800));
		UserManager.getInstance().addLocation(home);
		UserManager.getInstance().syncLocations();
		// Adding the location posts "+home" and syncing posts "synced 1", so two entries are
		// expected.
		waitFor(() -> lists.events.size() == 2);
		UserManager.getInstance().removeLocation(home);
		UserManager.getInstance().sync();
		// Removing the location and syncing the user add "-home" and "user id".
		waitFor(() -> lists.events.size() == 4);
		// Unregistered before the check, so no later event can change the list.
		BusHelper.getInstance().unregister(lists);
		assertEquals("[+home, synced 1, -home, user " + user.getId() + "]", lists.events.toString());
	}

	private static View find(View view, String text)
	{
		// Depth-first search for the first TextView whose text equals text exactly; returns null
		// if none matches, and the caller then throws.
		if (view instanceof TextView && text.equals(((TextView)view).getText().toString())) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++)
		{
			View found = find(((ViewGroup)view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	@Test public void drawerReviewSendsRateAppToAnalytics() throws Exception
	{
		signedUpUser();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View review = find(main.getWindow().getDecorView(), "Leave a review");
		// The label itself has no click listener, so the loop climbs to the nearest ancestor that
		// has one.
		while (!review.hasOnClickListeners())
		{
			review = (View)review.getParent();
		}
		review.performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=com.garmerex.rca.hzd", store.getDataString());
		boolean sent = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics"))
		{
			// Any matching log line sets sent; other FirebaseAnalytics lines are ignored.
			sent |= item.msg.equals("rateApp page_id=unknown");
		}
		assertTrue(sent);
	}

	@Test public void allAlertsAreCachedAndReusedWithinTheHour() throws Exception
	{
		signedUpUser();
		// A one-element array, so the anonymous listener can set the flag from inside.
		boolean[] synced = {false};
		UserManager.getInstance().addListener(new com.garmerex.alerts.lib.manager.UserManager.SimpleListener()
		{
			@Override public void onUserLocationsSynced(List<MonitoredLocation> locations)
			{
				synced[0] = true;
			}
		});
		UserManager.getInstance().addLocation(new MonitoredLocation().setIdentifier("home").setRegion(new Circle(-1.0, 52.0, 800))
			.setSettings(Collections.singletonList(new MonitoredLocationSetting().setEvent(1))));
		UserManager.getInstance().syncLocations();
		// The alerts screen opens only after the location sync has finished.
		waitFor(() -> synced[0]);
		File cache = new File(MainApplication.getCachePath() + "/alerts");
		Robolectric.buildActivity(AllAlertsActivity.class).setup();
		waitFor(cache::exists);
		// The cache file is read back with KryoManager as a List, and its first alert is checked.
		assertEquals("a2", ((Alert)KryoManager.getInstance().read(cache.getPath(), List.class).get(0)).getId());

		// With the server stopped, a second alerts screen must still list one alert, which can
		// only come from the cache.
		server.stop();
		RecyclerView list = Robolectric.buildActivity(AllAlertsActivity.class).setup().get().findViewById(R.id.recycler_view);
		assertEquals(1, list.getAdapter().getItemCount());
	}
}
