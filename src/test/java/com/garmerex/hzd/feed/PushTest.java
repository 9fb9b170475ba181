/*
 * Pushes messages through FcmService as the messaging library would, then checks the notifications
 * the app posted, the reloads they trigger and where tapping them leads. receive turns alternating
 * key/value strings into a RemoteMessage, runs onMessageReceived on its own thread and waits for
 * it, and then runs the main looper. notifications and notification read the shadowed
 * NotificationManager, and tap pulls out the intent saved in a notification's PendingIntent
 * without sending it. The "received_alerts" preferences hold per-id receive times that decide when
 * a repeat is dropped.
 */
package com.garmerex.hzd.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.lib.manager.ApiManager;
import com.garmerex.alerts.model.User;
import com.garmerex.hzd.CustomStormActivity;
import com.garmerex.hzd.MainActivity;
import com.garmerex.hzd.R;
import com.garmerex.lib.receiver.FcmService;
import com.google.firebase.messaging.RemoteMessage;

import net.callumtaylor.asynchttp.AsyncHttpClient;
import net.callumtaylor.asynchttp.response.ResponseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 39, B1 and B2: push messages as the push service (a stand-in) hands them to FcmService
 */
public class PushTest extends AlertsTestCase
{
	private final Application app = RuntimeEnvironment.getApplication();

	/** Hands the message to the service on a worker thread, as the push service does */
	private static void receive(String... data) throws Exception
	{
		Map<String, String> message = new HashMap<>();
		// Pairs are read two at a time, so an odd number of arguments throws
		// ArrayIndexOutOfBoundsException; ("type", "alert", "id", "y1") gives {type=alert, id=y1}.
		for (int i = 0; i < data.length; i += 2)
		{
			message.put(data[i], data[i + 1]);
		}
		FcmService service = Robolectric.buildService(FcmService.class).create().get();
		// The service runs off the main thread, as it does when a real push arrives; join() makes
		// sure it has finished before any assertion.
		Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage(message)));
		worker.start();
		worker.join();
		// Runs whatever the service posted to the main thread, such as the hub refresh.
		idle(0);
	}

	private List<Notification> notifications()
	{
		return shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Returns the first notification whose body text matches exactly, or null if none does.
	 */
	private Notification notification(String text)
	{
		for (Notification notification : notifications())
		{
			if (text.equals(notification.extras.getString(Notification.EXTRA_TEXT)))
			{
				return notification;
			}
		}
		return null;
	}

	private static Intent tap(Notification notification)
	{
		// Reads the intent stored in the content PendingIntent, so the tap can be replayed into a
		// built activity.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test public void alertPushRefreshesHubAndItsTapOpensDetails() throws Exception
	{
		place("york", -1.08, 53.96);
		int[] loads = {0};
		AlertSettings.getInstance().setApiManager(new ApiManager()
		{
			@Override public AsyncHttpClient getUserAlerts(User user, Long timestamp, int start, int end, boolean active, ResponseHandler callback)
			{
				// Counts every alert-list request, including the hub's first load.
				loads[0]++;
				return super.getUserAlerts(user, timestamp, start, end, active, callback);
			}
		});
		MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> feed(hub).getItemCount() == 1);

		receive("type", "alert", "id", "y1", "message", "Gales along the coast", "sound", "1.mp3");
		// Handling the push makes one more request, so the hub that is already open reloads.
		assertEquals(2, loads[0]);
		Notification notification = notifications().get(0);
		// The notification's title is always the app name, and its body is the push's message.
		assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Gales along the coast", notification.extras.getString(Notification.EXTRA_TEXT));

		// Building the details screen from the tap intent loads alert y1 by id alone.
		Activity details = Robolectric.buildActivity(AlertDetailsActivity.class, tap(notification)).setup().get();
		waitFor(() -> shown(details, R.id.alert_container));
		assertEquals("Severe weather", ((TextView)details.findViewById(R.id.alert_type)).getText().toString());
		// details on the id alone whose map is drawn once laid out (here recreated) have no bounds to zoom to
		Robolectric.buildActivity(AlertDetailsActivity.class, tap(notification)).setup().recreate();
		// The test passes if the recreated details screen draws its map without throwing.
		idle(0);
	}

	@Test public void repeatWithinTenMinutesAndIncompletePushesShowNothing() throws Exception
	{
		receive("type", "alert", "id", "y1", "message", "Gales");
		receive("type", "alert", "id", "y1", "message", "Gales");
		// A second push for the same id straight away posts nothing.
		assertEquals(1, notifications().size());
		// Backdates y1's receive time by 660,000 ms (11 minutes), past the ten-minute window, so
		// the next identical push is shown again.
		app.getSharedPreferences("received_alerts", Context.MODE_PRIVATE).edit().putLong("y1", System.currentTimeMillis() - 660000).commit();
		receive("type", "alert", "id", "y1", "message", "Gales");
		assertEquals(2, notifications().size());

		receive("type", "alert", "id", "y2");
		receive("message", "Gales");
		receive("type", "survey", "message", "Tell us");
		// A message without text, a message without a type and an unknown type each post nothing.
		assertEquals(2, notifications().size());
		// Exactly three entries are logged under the FirebaseCrashlytics tag, one for each of the
		// three rejected pushes; the dropped repeat adds none.
		assertEquals(3, ShadowLog.getLogsForTag("FirebaseCrashlytics").size());
	}

	@Test public void generalPushOpensItsPageOrTheApp() throws Exception
	{
		receive("type", "default", "message", "Get ready", "url", "cache://pages/2.json");
		receive("type", "default", "message", "Hello");
		// A default push with no url opens the app's own launch activity.
		assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), tap(notification("Hello")).getComponent());
		Intent page = tap(notification("Get ready"));
		assertEquals(CustomStormActivity.class.getName(), page.getComponent().getClassName());
		// A default push with a url opens CustomStormActivity and passes the url on as the
		// "stormui.uri" extra.
		assertEquals("cache://pages/2.json", page.getStringExtra("stormui.uri"));
	}
}
