// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: a token made once for this install and kept in
// preferences until deleted.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging
{
	private static final FirebaseMessaging instance = new FirebaseMessaging();

	public static FirebaseMessaging getInstance()
	{
		return instance;
	}

	public synchronized Task<String> getToken()
	{
		try
		{
			SharedPreferences preferences = preferences();
			String token = preferences.getString("token", null);
			if (token == null)
			{
				token = UUID.randomUUID().toString().replace("-", "");
				preferences.edit().putString("token", token).apply();
			}

			return new Task<>(token, null);
		}
		catch (Exception e)
		{
			return new Task<>(null, e);
		}
	}

	public synchronized Task<Void> deleteToken()
	{
		preferences().edit().remove("token").apply();
		return new Task<>(null, null);
	}

	/**
	 * Like the real library (started by its own provider), this reaches the application without being handed it
	 */
	private static SharedPreferences preferences()
	{
		try
		{
			Context application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			return application.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
