/*
 * Shared setup for alert tests: place() creates a signed-up user's monitored location with
 * settings for events 1 and 2, saves it locally, and sync() pushes it to the API, blocking until
 * the request finishes so later screens find it. feed(), ids() and shown() read the hub's alert
 * adapter, alert ids and view visibility. ApiManager.PAGE_COUNT is static, so a change made by one
 * test is put back to 20 after each test.
 */
package com.garmerex.hzd.feed;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.AppTestCase;
import com.garmerex.alerts.lib.manager.ApiManager;
import com.garmerex.alerts.model.Alert;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationOption;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.User;
import com.garmerex.controller.adapter.AlertFeedAdapter;
import com.garmerex.controller.adapter.base.HeaderViewRecyclerAdapter;
import com.garmerex.geojson.Circle;
import com.garmerex.hzd.R;
import com.garmerex.lib.manager.UserManager;

import net.callumtaylor.asynchttp.response.ResponseHandler;

import org.junit.After;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A signed-up user with places the API stand-in knows; the bus outlives the test's activities, so it starts anew
 */
abstract class AlertsTestCase extends AppTestCase
{
	@After public void resetPages()
	{
		// A static value outlives the test, so a test that changes it would otherwise change
		// paging for every later test.
		ApiManager.PAGE_COUNT = 20;
	}

	/** A signed-up user with one place, known to the API stand-in, that has settings for events 1 and 2 */
	static MonitoredLocation place(String identifier, double lng, double lat) throws Exception
	{
		signedUpUser();
		// The settings list is copied into an ArrayList, so it can grow or shrink, which the
		// fixed-size list from Arrays.asList cannot.
		MonitoredLocation place = new MonitoredLocation(identifier, "Home", "12 High St", new Circle(lng, lat, 2000f), new MonitoredLocationOption(),
			new ArrayList<>(Arrays.asList(new MonitoredLocationSetting(1, new HashMap<String, Object>(), new ArrayList<>()), new MonitoredLocationSetting(2, new HashMap<String, Object>(), new ArrayList<>()))));
		sync(place);
		return place;
	}

	static void sync(MonitoredLocation place) throws Exception
	{
		User user = UserManager.getInstance().getUser();
		// The place is added to the user and saved locally before the push, so the stored user and
		// the server hold the same locations.
		user.getLocations().add(place);
		UserManager.getInstance().save();
		// A one-slot array is the flag the callback sets, since captured locals must be
		// effectively final; waitFor polls it until onFinish runs.
		boolean[] synced = {false};
		ApiManager.getInstance().putUserLocations(user, new ResponseHandler()
		{
			@Override public void onFinish()
			{
				synced[0] = true;
			}
		});
		waitFor(() -> synced[0]);
	}

	static AlertFeedAdapter feed(Activity activity)
	{
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		// The list's adapter wraps the feed in a header adapter; unwrapping it gives the
		// AlertFeedAdapter whose item count tests wait on.
		return (AlertFeedAdapter)((HeaderViewRecyclerAdapter)list.getAdapter()).getWrappedAdapter();
	}

	static List<String> ids(List<Alert> alerts)
	{
		List<String> ids = new ArrayList<>();
		// Ids keep the order of the alerts given, so tests can compare the feed's order.
		for (Alert alert : alerts)
		{
			ids.add(alert.getId());
		}
		return ids;
	}

	static boolean shown(Activity activity, int id)
	{
		// isShown is true only when the view and each of its ancestors are visible and the view is
		// attached to a window.
		return activity.findViewById(id).isShown();
	}

}
