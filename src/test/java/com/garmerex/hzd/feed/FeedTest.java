/*
 * Drives the alert hub, the all-alerts list and the feed grouping in Robolectric, using helpers
 * inherited from AlertsTestCase to add places, wait and read the list. Each test builds activities
 * or calls AlertFeedController and AlertFeedAdapter directly, then checks the ids the adapter
 * holds, its view types, the cache files under MainApplication.getCachePath() and the
 * "deleted_alerts" preferences. Those files and preferences carry state from one activity to the
 * next, so a second activity built in the same test sees what the first one wrote. One test
 * replaces the ApiManager with a subclass that records each alert request and changes the static
 * ApiManager.PAGE_COUNT.
 */
package com.garmerex.hzd.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.data.Timestamp;
import com.garmerex.alerts.lib.manager.ApiManager;
import com.garmerex.alerts.model.Alert;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationOption;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.User;
import com.garmerex.controller.AlertFeedController;
import com.garmerex.controller.AlertFeedController.DateGroup;
import com.garmerex.controller.adapter.AlertFeedAdapter;
import com.garmerex.geojson.Circle;
import com.garmerex.hzd.MainActivity;
import com.garmerex.hzd.MainApplication;
import com.garmerex.hzd.R;
import com.garmerex.hzd.feed.fragment.AlertFeedFragment;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.view.holder.AlertViewHolder;

import net.callumtaylor.asynchttp.AsyncHttpClient;
import net.callumtaylor.asynchttp.response.ResponseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The hub's active alerts (jobs 28, 29) and all past alerts, paged (job 30), against the API stand-in
 */
public class FeedTest extends AlertsTestCase
{
	@Test public void hubShowsActiveAlertsOfMyPlaces() throws Exception
	{
		place("home", -0.1276, 51.5072);
		// An empty "alerts" cache file is created before the hub starts; the last assertion shows
		// that loading the hub deletes it.
		File all = new File(MainApplication.getCachePath() + "/alerts");
		all.createNewFile();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the newest alert is over 30 days old: the "no new alerts" banner offers the old ones
		waitFor(() -> shown(activity, R.id.no_new_alerts));
		activity.findViewById(R.id.show_old_alerts).performClick();
		assertTrue(shown(activity, R.id.recycler_view));
		assertEquals(Arrays.asList("a7", "a3", "a1"), ids(feed(activity).getItems()));
		// under its real date, read from the data file
		idle(0);
		TextView date = ((RecyclerView)activity.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.date);
		// The date text is passed as the assertion message, so a failure shows what the row
		// actually printed.
		assertTrue(date.getText().toString(), date.getText().toString().contains("2024"));
		// The three active alerts are cached as a Kryo-written List under "active_alerts".
		assertEquals(3, KryoManager.getInstance().read(MainApplication.getCachePath() + "/active_alerts", List.class).size());
		assertFalse(all.exists());

		activity.findViewById(R.id.all_alerts).performClick();
		// The shadow records the intent the all_alerts button started instead of launching it.
		assertEquals(AllAlertsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test public void rowOfAnUnknownHazardOrWithoutCreatedTime() throws Exception
	{
		signedUpUser();
		// flood has event 1 and an empty Timestamp; other has the unknown event 99 and only the
		// fifth Timestamp argument set, which the later date assertion reads as "2024".
		Alert flood = alert("f", null).setEvent(1), other = new Alert().setId("o").setEvent(99).setTimestamps(new Timestamp(null, null, null, null, "2024-05-01T10:00:00+0000"));
		AlertFeedAdapter adapter = new AlertFeedAdapter(AlertFeedController.groupAndSortAlerts(Arrays.asList(flood, other)));
		// The parent is themed with AppTheme so that inflating the row layout can resolve the
		// theme's attributes.
		AlertViewHolder row = adapter.onCreateViewHolder(new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)), adapter.getItemViewType(0));
		row.populate(flood);
		// A known event number is shown as its hazard name.
		assertEquals("Flood", ((TextView)row.itemView.findViewById(R.id.alert_type)).getText().toString());
		// the row recycled for an alert of a hazard the app doesn't know, updated but with no created time
		row.populate(other);
		// An unknown event falls back to the generic "Alert" label, and the recycled row does not
		// keep "Flood".
		assertEquals("Alert", ((TextView)row.itemView.findViewById(R.id.alert_type)).getText().toString());
		assertTrue(((TextView)row.itemView.findViewById(R.id.date)).getText().toString().contains("2024"));
	}

	@Test public void hiddenAlertStaysHidden() throws Exception
	{
		place("home", -0.1276, 51.5072);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for all three alerts before opening the old ones, so position 0 is a7 when it is
		// long-pressed.
		waitFor(() -> feed(activity).getItemCount() == 3);
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		activity.findViewById(R.id.show_old_alerts).performClick();
		idle(0);
		// The long press opens a popup menu; its delete item is triggered as if the user chose it.
		list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delete, 0);
		assertEquals(Arrays.asList("a3", "a1"), ids(feed(activity).getItems()));
		// regrouped: the heading on the first that is left, the footer on the last
		assertEquals(DateGroup.TYPE_OLDER.getBitValue() | AlertFeedAdapter.VIEW_TYPE_HEADER, feed(activity).getItemViewType(0));
		assertEquals(DateGroup.TYPE_OLDER.getBitValue() | AlertFeedAdapter.VIEW_TYPE_FOOTER, feed(activity).getItemViewType(1));
		// The deletion is stored as the alert's id key in "deleted_alerts", which outlives the
		// activity.
		assertTrue(activity.getSharedPreferences("deleted_alerts", Context.MODE_PRIVATE).contains("a7"));

		// A fresh hub reads the same preferences and leaves a7 out of the reloaded feed.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> feed(again).getItemCount() == 2);
		assertEquals(Arrays.asList("a3", "a1"), ids(feed(again).getItems()));
	}

	@Test public void hubEmptyAndErrorViews() throws Exception
	{
		signedUpUser();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A signed-up user with no places gets the no_locations view.
		waitFor(() -> shown(activity, R.id.no_locations));
		// The hub fragment is fetched from fragment_holder so its onRefresh can be called directly
		// in place of a pull gesture.
		AlertFeedFragment hub = (AlertFeedFragment)activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);

		// a place where nothing happens, then the pull to refresh
		sync(new MonitoredLocation("far", "Far", "Nowhere", new Circle(10, 10, 2000f), new MonitoredLocationOption(), new ArrayList<>(Arrays.asList(new MonitoredLocationSetting(1, new HashMap<String, Object>(), new ArrayList<>())))));
		// The place's circle gives longitude and latitude 10, 10 and a radius of 2000, where the
		// data has no alerts, so the refresh ends on no_alerts.
		hub.onRefresh();
		waitFor(() -> shown(activity, R.id.no_alerts));

		// With the server stopped the next refresh fails: only api_failed shows, and the empty
		// view and the list are both hidden.
		server.stop();
		hub.onRefresh();
		waitFor(() -> shown(activity, R.id.api_failed));
		assertFalse(shown(activity, R.id.no_alerts) || shown(activity, R.id.recycler_view));
	}

	@Test public void alertsGroupByEffectiveDateAndDeletedAreRemoved()
	{
		// The Z pattern writes offsets such as +0000, the same form as the fixed strings in this
		// test.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		long now = System.currentTimeMillis();
		// "soon" is 172800000 ms (48 hours) ahead, so it falls in TYPE_FUTURE; "now" is dated at
		// the current time, so it falls in TYPE_TODAY.
		List<Alert> alerts = Arrays.asList(alert("old", "2001-01-01T00:00:00+0000"), alert("now", format.format(new Date(now))), alert("soon", format.format(new Date(now + 172800000))),
			alert("none", null), alert("bad", "yesterday"));
		HashMap<DateGroup, List<Alert>> groups = AlertFeedController.groupAndSortAlerts(alerts);
		assertEquals(Arrays.asList("soon"), ids(groups.get(DateGroup.TYPE_FUTURE)));
		assertEquals(Arrays.asList("now"), ids(groups.get(DateGroup.TYPE_TODAY)));
		// A missing date ("none") and an unparsable one ("bad") both land in TYPE_OLDER, after
		// "old" and in their input order.
		assertEquals(Arrays.asList("old", "none", "bad"), ids(groups.get(DateGroup.TYPE_OLDER)));
		// All six groups are keys even when they are empty, and they iterate from future to older,
		// which is the order the adapter lists them in.
		assertEquals(Arrays.asList(DateGroup.TYPE_FUTURE, DateGroup.TYPE_TODAY, DateGroup.TYPE_THIS_WEEK, DateGroup.TYPE_THIS_MONTH, DateGroup.TYPE_THIS_YEAR, DateGroup.TYPE_OLDER), new ArrayList<>(groups.keySet()));

		Context context = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so removeDeleted sees both marks on the very next line.
		context.getSharedPreferences("deleted_alerts", Context.MODE_PRIVATE).edit().putString("old", "").putString("bad", "").commit();
		// With "old" and "bad" marked, only "none" is left in the older group.
		assertEquals(Arrays.asList("none"), ids(AlertFeedController.removeDeleted(context, groups).get(DateGroup.TYPE_OLDER)));
		// header on the first of a group, footer on its last
		AlertFeedAdapter adapter = new AlertFeedAdapter(groups);
		// "soon" is alone in TYPE_FUTURE, so the first row carries the header and the footer flags
		// together.
		assertEquals(DateGroup.TYPE_FUTURE.getBitValue() | AlertFeedAdapter.VIEW_TYPE_HEADER | AlertFeedAdapter.VIEW_TYPE_FOOTER, adapter.getItemViewType(0));
	}

	private static Alert alert(String id, String effective)
	{
		// Sets only the first Timestamp argument, which the grouping above reads as the effective
		// date; null or unparsable strings pass straight through.
		return new Alert().setId(id).setTimestamps(new Timestamp(effective, null, null, null, null));
	}

	@Test public void allAlertsPageOnWithTimestampThenComeFromCache() throws Exception
	{
		// With a page size of 2 the requests ask for positions 0-1 and then 2-3. This is a static
		// value, so it stays set for any later code in the same run.
		ApiManager.PAGE_COUNT = 2;
		place("york", -1.08, 53.96);
		// Each request is recorded as "timestamp start-end active"; the call to super still sends
		// it.
		List<String> calls = new ArrayList<>();
		AlertSettings.getInstance().setApiManager(new ApiManager()
		{
			@Override public AsyncHttpClient getUserAlerts(User user, Long timestamp, int start, int end, boolean active, ResponseHandler callback)
			{
				calls.add(timestamp + " " + start + "-" + end + " " + active);
				return super.getUserAlerts(user, timestamp, start, end, active, callback);
			}
		});
		Activity activity = Robolectric.buildActivity(AllAlertsActivity.class).setup().get();
		// the first page and the loading footer fill more than the screen: the next page loads at the list's end
		waitFor(() -> feed(activity).getItemCount() == 2);
		((RecyclerView)activity.findViewById(R.id.recycler_view)).scrollBy(0, 5000);
		// The second page brings the third alert.
		waitFor(() -> feed(activity).getItemCount() == 3);
		long newest = Instant.parse("2099-01-03T09:00:00Z").toEpochMilli();
		// The first page goes out with a null timestamp. The second carries the epoch milliseconds
		// of 2099-01-03T09:00:00Z, and both ask for all alerts rather than only active ones.
		assertEquals(Arrays.asList("null 0-1 false", newest + " 2-3 false"), calls);
		assertEquals(Arrays.asList("y1", "y2", "y3"), ids(feed(activity).getItems()));

		// under an hour old, the cache is shown without a request; older, it is loaded again
		Activity cached = Robolectric.buildActivity(AllAlertsActivity.class).setup().get();
		// The cached list appears at once, and the request count stays at 2.
		assertEquals(3, feed(cached).getItemCount());
		assertEquals(2, calls.size());
		// Backdates the cache by 3,700,000 ms, about 61.7 minutes, which is past the one-hour
		// limit of 3,600,000.
		new File(MainApplication.getCachePath() + "/alerts").setLastModified(System.currentTimeMillis() - 3700000);
		Robolectric.buildActivity(AllAlertsActivity.class).setup();
		waitFor(() -> calls.size() == 3);
		// The reload starts again from the first page with no timestamp.
		assertEquals("null 0-1 false", calls.get(2));
	}
}
