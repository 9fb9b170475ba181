// Stand-in for Firebase Analytics: events and screens are written to the log.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics
{
	private static final String TAG = "FirebaseAnalytics";
	private static final FirebaseAnalytics instance = new FirebaseAnalytics();

	public static FirebaseAnalytics getInstance(Context context)
	{
		return instance;
	}

	public void logEvent(String name, Bundle params)
	{
		// This only writes to logcat; unlike Firebase, nothing is sent and event names and
		// parameter limits are not checked.
		StringBuilder text = new StringBuilder(name);
		if (params != null)
		{
			for (String key : params.keySet())
			{
				text.append(' ').append(key).append('=').append(params.get(key));
			}
		}

		Log.i(TAG, text.toString());
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride)
	{
		Log.i(TAG, "screen " + screenName + " " + (screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName()));
	}
}
