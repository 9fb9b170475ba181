/*
 * Shows alert and general notifications and registers the messaging token with the user's devices
 * and the content backend. Token registration runs through the storeToken overloads in turn: the
 * context-only form fetches the token asynchronously, the three-argument form adds a location
 * lookup when fine location permission is granted, and the four-argument form saves and sends the
 * token. Alert notifications take their channel, and before Android O their sound, from the sound
 * name. General notifications choose their target intent from a link, the caller's intent or the
 * app's launch intent, in that order.
 */
package com.garmerex.lib.helper;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.garmerex.alerts.lib.manager.ApiManager;
import com.garmerex.hzd.R;
import com.garmerex.hzd.feed.AlertDetailsActivity;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.model.NotificationAlert;
import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.UiSettings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Random;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.location.Accuracy;
import net.atomcode.bearing.location.LocationListener;
import net.callumtaylor.asynchttp.AsyncHttpClient;
import net.callumtaylor.asynchttp.obj.JsonBody;

public class MessagingHelper
{
	/**
	 * Displays a push notification for alerts
	 * @param context
	 * @param alert
	 * @param message
	 * @param sound
	 */
	public static void displayAlertNotification(Context context,
												NotificationAlert alert,
												String message,
												String sound)
	{
		// The alert travels to the details screen as a Kryo-serialised byte array under the
		// "alert" extra.
		Intent intent = new Intent(context, AlertDetailsActivity.class);
		byte[] alertBytes = KryoManager.getInstance().asBytes(alert);
		intent.putExtra("alert", alertBytes);

		// The channel chosen from the sound name supplies the channel id and, on older Android
		// versions, the sound URI.
		NotificationChannel channel = NotificationChannel.findChannelForSound(sound);

		String title = context.getString(R.string.app_name);

		PendingIntent activity;
		// FLAG_IMMUTABLE exists from Android M, so older versions get the flag set without it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// PendingIntent matching ignores extras, so a repeated request code with
			// FLAG_CANCEL_CURRENT would cancel the intent of an earlier alert notification; a
			// random code keeps each alert's tap target separate.
			activity = PendingIntent.getActivity(context,
					new Random().nextInt(),
					intent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		else
		{
			activity = PendingIntent.getActivity(context,
					new Random().nextInt(),
					intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
		}

		NotificationCompat.BigTextStyle alertStyle = new NotificationCompat.BigTextStyle();
		alertStyle.bigText(message);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel.getChannelId());

		builder.setContentIntent(activity);
		builder.setTicker(message);
		builder.setContentText(message);
		builder.setContentTitle(title);
		builder.setAutoCancel(true);
		builder.setStyle(alertStyle);
		builder.setSmallIcon(R.drawable.ic_notification);
		// Sound is not part of these defaults, because it comes from the channel or, before O,
		// from setSound.
		builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE);

		// From Android O the channel controls the sound, so the sound is set on the notification
		// only for earlier versions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			builder.setSound(channel.getSoundUri(context));
		}

		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A random notification id keeps a new alert from replacing one already shown.
		manager.notify(new Random().nextInt(), builder.build());
	}

	/**
	 * Displays a push notification for general notifications
	 * @param context
	 * @param message
	 * @param link
	 * @param intent
	 */
	public static void displayGeneralNotification(Context context,
												  String message,
												  String link,
												  Intent intent)
	{
		NotificationCompat.BigTextStyle alertStyle = new NotificationCompat.BigTextStyle();
		alertStyle.bigText(message);

		// A link takes precedence over the intent argument when an intent factory exists; if the
		// factory returns null, the launch-intent fallback below applies.
		if(link != null && UiSettings.getInstance().getIntentFactory() != null)
		{
			intent = UiSettings.getInstance().getIntentFactory().getIntentForPageUri(context, Uri.parse(link));
		}

		if(intent == null)
		{
			intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}

		PendingIntent activity;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// Request code 0 with FLAG_UPDATE_CURRENT means a later notification with a matching
			// intent reuses the same PendingIntent and replaces its extras.
			activity = PendingIntent.getActivity(context,
					0,
					intent,
					PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else
		{
			activity = PendingIntent.getActivity(context,
					0,
					intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannel.DEFAULT_ALERTS.getChannelId());

		builder.setContentIntent(activity);

		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try
		{
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		}
		catch (final PackageManager.NameNotFoundException e) {}
		// If the package lookup throws NameNotFoundException, the title falls back to "(unknown)".
		String title = applicationInfo != null ? String.valueOf(packageManager.getApplicationLabel(applicationInfo)) : "(unknown)";
		builder.setContentTitle(title);

		builder.setTicker(message);
		builder.setContentText(message);
		builder.setStyle(alertStyle);
		builder.setSmallIcon(R.drawable.ic_notification);
		// Unlike alert notifications, these use DEFAULT_ALL, which includes the default sound.
		builder.setDefaults(NotificationCompat.DEFAULT_ALL);
		builder.setAutoCancel(true);

		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(new Random().nextInt(), builder.build());
	}

	/**
	 * Store the token on the backend
	 * @param context
	 */
	public static void storeToken(final Context context)
	{
		// The listener runs when the token task completes; an unsuccessful task or a null result
		// stores nothing, and exceptions are recorded in Crashlytics.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
			try
			{
				String token = null;
				if(task.isSuccessful() && task.getResult() != null)
				{
					token = task.getResult();
				}

				if(token != null)
				{
					storeToken(context, UserManager.getInstance(), token);
				}
			}
			catch (Exception e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		});
	}

	public static void storeToken(final Context context, final UserManager userManager, final String token)
	{
		// Location is only attempted with fine location permission; without it the token is sent
		// with no location.
		if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			// Cached fixes are accepted for up to 86,400,000 ms (24 × 60 × 60 × 1000, one day).
			// Timeout goes through onFailure, so both paths send the token with a null location.
			Bearing.with(context)
					.locate()
					.fallback(1, 5000) // Start with this one...
					.accuracy(Accuracy.LOW) // Fall back on this one...
					.cache(true, 24 * 60 * 60 * 1000)
					.listen(new LocationListener()
					{
						@Override
						public void onUpdate(Location location)
						{
							storeToken(context, userManager, token, location);
						}

						@Override
						public void onTimeout()
						{
							onFailure();
						}

						@Override
						public void onFailure()
						{
							storeToken(context, userManager, token, null);
						}
					})
					.start();
		}
		else
		{
			storeToken(context, userManager, token, null);
		}
	}

	public static void storeToken(final Context context, final UserManager userManager, final String token, Location location)
	{
		// A null or empty token stores nothing.
		if(!TextUtils.isEmpty(token))
		{
			//Store the push id in the preferences
			PreferenceManager.getDefaultSharedPreferences(context)
					.edit()
					.putString("$push_id", token)
					.apply();

			//Add the push id to the alerts user device list
			if(userManager.getUser() != null && userManager.getUser().getDevices() != null && userManager.getUser().getDevices().size() > 0)
			{
				// Only the first device is compared, case-insensitively; when the token differs it
				// is updated, saved locally and pushed to the alerts API.
				if(!userManager.getUser().getDevices().get(0).getToken().equalsIgnoreCase(token))
				{
					userManager.getUser().getDevices().get(0).setToken(token);
					userManager.save();
					ApiManager.getInstance().putUserDevices(userManager.getUser(), null);
				}
			}

			// The content version is appended directly to the base URL, and the post below targets
			// "push/token" relative to it.
			AsyncHttpClient httpClient = new AsyncHttpClient(ContentSettings.getInstance().getContentBaseUrl() + ContentSettings.getInstance().getContentVersion());

			try
			{
				// The app id's third dash-separated segment is sent; "a-b-c" gives "c". Fewer than
				// three segments throws here, and the exception is recorded by the catch below.
				String[] appIds = ContentSettings.getInstance().getAppId().split("-");
				String appId = appIds[2];

				JsonObject body = new JsonObject();
				body.addProperty("appId", appId);
				body.addProperty("token", token);
				body.addProperty("idiom", "android");

				if(location != null)
				{
					// Coordinates follow GeoJSON order, longitude before latitude.
					JsonArray coordinates = new JsonArray();
					coordinates.add(new JsonPrimitive(location.getLongitude()));
					coordinates.add(new JsonPrimitive(location.getLatitude()));

					JsonObject locationItem = new JsonObject();
					locationItem.addProperty("type", "Point");
					locationItem.add("coordinates", coordinates);

					body.add("location", locationItem);
				}

				// No response handler is given, so the result of the request is ignored.
				httpClient.post("push/token",
						JsonBody.create(body),
						null);
			}
			catch (Exception e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
				e.printStackTrace();
			}
		}
	}
}
