package com.garmerex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import androidx.work.impl.WorkManagerImpl;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.lib.manager.ApiManager;
import com.garmerex.alerts.model.Device;
import com.garmerex.alerts.model.User;
import com.garmerex.lib.helper.BusHelper;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.lib.util.DeviceUtils;
import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.UiSettings;
import com.garmerex.alerts.server.AlertsApiServer;
import com.nostra13.universalimageloader.core.helper.FlickrServiceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import net.callumtaylor.asynchttp.response.GsonResponseHandler;

/**
 * The running app (MainApplication from the manifest) pointed at the API stand-in on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
	protected AlertsApiServer server;

	@Before public void startServer() throws Exception
	{
		server = new AlertsApiServer();
		// A device has an ANDROID_ID (the app's device ids derive from it); Robolectric's has none
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a3c0d2e9b7f4a61");
		AlertSettings.getInstance().setApiUrl(server.getUrl());
		// the content API (push tokens) stays on this machine too
		ContentSettings.getInstance().setContentBaseUrl(server.getUrl());
		// and so does the photo search
		FlickrServiceHelper.setServiceUrl(server.getUrl() + "photos/");
	}

	@After public void stopServer() throws Exception
	{
		server.stop();
		// WorkManager's instance is static, and outlives the test's application: the next one initialises its own
		Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		WorkManagerImpl.setDelegate(null);
		// so are the bus and the framework's hooks: fragments and hooks of this test must not hear the next one
		Field bus = BusHelper.class.getDeclaredField("instance");
		bus.setAccessible(true);
		bus.set(null, null);
		UiSettings.getInstance().getEventHooks().clear();
	}

	/**
	 * Registers this device's user with the API stand-in and leaves it as the end of the onboarding does: saved,
	 * with startup completed.
	 */
	protected static User signedUpUser() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		User user = new User();
		user.getDevices().add(new Device().setName("test").setIdentifier(DeviceUtils.getAndroidId(context)).setToken(""));
		GsonResponseHandler<User> created = new GsonResponseHandler<User>(UserManager.getInstance().getGson(), User.class) {};
		ApiManager.getInstance().createUser(user, created);
		waitFor(() -> created.getContent() != null);
		UserManager.getInstance().setUser(created.getContent());
		UserManager.getInstance().save();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("completed_startup", true).apply();
		return created.getContent();
	}

	/**
	 * Runs the main thread until the condition holds (requests answer off the main thread), for 5 s at most.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 500 && !condition.call(); i++)
		{
			idle(10);
		}
		assertTrue("timed out", condition.call());
	}

	public static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idle();
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}
}
