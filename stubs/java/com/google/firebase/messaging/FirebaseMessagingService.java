// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a started service that hands the extras of
// the intent it gets (as the push service delivers them) to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service
{
	@Override public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && intent.getExtras() != null)
		{
			Map<String, String> data = new HashMap<>();
			for (String key : intent.getExtras().keySet())
			{
				data.put(key, String.valueOf(intent.getExtras().get(key)));
			}

			onMessageReceived(new RemoteMessage(data));
		}

		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override public IBinder onBind(Intent intent)
	{
		return null;
	}

	public void onMessageReceived(RemoteMessage message)
	{
	}

	public void onNewToken(String token)
	{
	}
}
