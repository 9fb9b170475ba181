// Stand-in for Firebase Crashlytics: recorded exceptions are written to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics
{
	private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance()
	{
		return instance;
	}

	public void recordException(Throwable throwable)
	{
		Log.e("FirebaseCrashlytics", "Non-fatal exception", throwable);
	}
}
