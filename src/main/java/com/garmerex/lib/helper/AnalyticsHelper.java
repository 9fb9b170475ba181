/*
 * Logs screen views, user actions, quiz badge events and app-link taps to one shared
 * FirebaseAnalytics instance, packing each event's parameters into a Bundle. initialise must run
 * before any other call, because every logging method dereferences the static field it sets. Most
 * methods send through sendEvent, while earnQuizBadge and appLink call logEvent directly. Badge
 * titles pass through the UI text processor before logging.
 */
package com.garmerex.lib.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;
import com.google.firebase.analytics.FirebaseAnalytics;

@SuppressWarnings("unused")
public abstract class AnalyticsHelper
{
	private static FirebaseAnalytics analytics;

	public static FirebaseAnalytics getAnalytics() {
		return analytics;
	}

	public static void initialise(Context context)
	{
		// Passes the application context rather than the caller's, so the shared instance does not
		// keep a shorter-lived context such as an activity.
		analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
	}

	public static void sendEvent(String type, Bundle bundle)
	{
		analytics.logEvent(type, bundle);
	}

	public static void onPageOpened(Activity activity, String eventName, String screenName)
	{
		Bundle bundle = new Bundle();
		// The keys are filled crosswise: screen_id carries screenName and screen_name carries
		// eventName.
		bundle.putString("screen_id", screenName);
		bundle.putString("screen_name", eventName);
		sendEvent("screenView", bundle);
		// Also sets the analytics current screen for this activity; the null argument leaves the
		// class name at its default.
		analytics.setCurrentScreen(activity, screenName, null);
	}

	public static void sendAction(String actionName, String actionValue)
	{
		Bundle bundle = new Bundle();
		bundle.putString("action", actionValue);
		sendEvent(actionName, bundle);
	}

	public static void sendActionEvent(String actionName, String action, String eventName)
	{
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putString("event", eventName);
		sendEvent(actionName, bundle);
	}

	public static void earnQuizBadge(BadgeProperty badge, int complete, int total)
	{
		Bundle bundle = new Bundle();
		String badgeName = UiSettings.getInstance().getTextProcessor().process(badge.getTitle());
		bundle.putInt("total", total);
		bundle.putInt("earnt", complete);
		bundle.putString("name", badgeName);
		bundle.putString("id", badge.getId());
		analytics.logEvent("earnBadge", bundle);
	}

	public static void shareQuizBadge(BadgeProperty badge, String network)
	{
		Bundle bundle = new Bundle();
		String badgeName = UiSettings.getInstance().getTextProcessor().process(badge.getTitle());
		bundle.putString("name", badgeName);
		bundle.putString("from", network);
		bundle.putString("id", badge.getId());
		// The destination and complete values are fixed strings, so each share event records
		// "Unknown" and "true".
		bundle.putString("destination", "Unknown");
		bundle.putString("complete", String.valueOf(true));
		sendEvent("badgeShare", bundle);
	}

	public static void appLink(String url, boolean isPlayStore)
	{
		Bundle bundle = new Bundle();
		// The boolean is logged as the string "true" or "false" under the installed key.
		bundle.putString("installed", String.valueOf(isPlayStore));
		bundle.putString("name", url);
		analytics.logEvent("appLink", bundle);
	}

}
