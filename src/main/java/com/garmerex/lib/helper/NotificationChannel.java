/*
 * Defines the app's notification channels and registers them with the system notification service.
 * Each constant carries a channel id, an optional raw sound resource name and an importance level.
 * initialise registers every constant, and findChannelForSound maps a sound file name to the
 * channel a notification should post on, falling back to the silent channel.
 */
package com.garmerex.lib.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public enum NotificationChannel {

	/**
	 * High-importance channel whose sound comes from the raw resource named alert; notifications
	 * must be posted with its id to use it.
	 */
	DEFAULT_ALERTS("alert_default_new", "alert", NotificationManager.IMPORTANCE_HIGH),
	/**
	 * Low-importance channel with no resource name, so getSoundUri returns null and
	 * registerChannel never calls setSound for it.
	 */
	SILENT_ALERTS("alert_silent_new", null, NotificationManager.IMPORTANCE_LOW);

	private String channelId;
	private String resourceName;
	private int notificationImportance;

	public static void initialise(Context context) {
		for (NotificationChannel c : NotificationChannel.values()) {
			c.registerChannel(context);
		}
	}

	public static NotificationChannel findChannelForEventId(int eventId) {
		return DEFAULT_ALERTS;
	}

	/**
	 * A name such as 12.mp3 has the extension removed and is parsed as an event id. An empty or
	 * null name, or one that does not parse as an integer, lands on SILENT_ALERTS, and parse
	 * failures are reported to Crashlytics.
	 */
	public static NotificationChannel findChannelForSound(String sound) {
		if (!TextUtils.isEmpty(sound)) {
			try {
				return findChannelForEventId(Integer.parseInt(sound.replace(".mp3", "")));
			} catch (Exception e ) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		return SILENT_ALERTS;
	}

	NotificationChannel(String channelId, String resourceName, int notificationImportance) {
		this.channelId = channelId;
		this.resourceName = resourceName;
		this.notificationImportance = notificationImportance;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getChannelName(Context context) {
		if (this == DEFAULT_ALERTS) {
			return "Alerts";
		} else if (this == SILENT_ALERTS) {
			return "Silent alerts";
		}
		return "";
	}

	public Uri getSoundUri(Context context) {
		if (resourceName == null) return null;
		return Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + resourceName);
	}

	public void registerChannel(Context context) {
		android.app.NotificationChannel channel = new android.app.NotificationChannel(channelId,
				getChannelName(context), notificationImportance);
		channel.enableLights(true);
		channel.enableVibration(true);
		channel.setLightColor(Color.RED);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

		Uri sound = this.getSoundUri(context);
		if (sound != null) {
			channel.setSound(sound, new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.build());
		}

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (notificationManager != null) {
			notificationManager.createNotificationChannel(channel);
		}
	}
}
