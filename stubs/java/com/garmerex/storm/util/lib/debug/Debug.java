// Stands in for the storm framework's debug log.
package com.garmerex.storm.util.lib.debug;

import android.app.Activity;
import android.util.Log;

public class Debug
{
	private static final String TAG = "Storm";

	public static void out(String message)
	{
		Log.d(TAG, String.valueOf(message));
	}

	public static void out(Activity activity)
	{
		Log.d(TAG, activity.getClass().getName());
	}
}
