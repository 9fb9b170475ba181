// Stands in for the storm framework's developer mode (content preview behind a sign-in, not rebuilt): off unless a preference turns it on.
package com.garmerex.storm.content.developer.lib.helper;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class DeveloperHelper
{
	public static boolean isInDeveloperMode(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("developer_mode", false);
	}

	public static boolean isDeveloperTokenValid(Context context)
	{
		return !TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString("developer_token", null));
	}

	/**
	 * There is no sign-in service: calls back at once.
	 */
	public static void login(Activity activity, SimpleCallback callback)
	{
		callback.callback(activity);
	}

	public abstract static class SimpleCallback
	{
		public abstract void callback(Context context);
	}
}
