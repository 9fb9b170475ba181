/*
 * Checks where the app's push token ends up: the default preferences under "$push_id", the user's
 * device record on the ApiManager server, and a POST to the content API. A loopback HttpServer
 * receives those posts and queues each parsed JSON body. ContentSettings is pointed at that server
 * before each test and it is stopped afterwards. Tests compare all three copies of the token and
 * inspect the fields of each post.
 */
package com.garmerex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import com.garmerex.AppTestCase;
import com.garmerex.alerts.lib.manager.ApiManager;
import com.garmerex.alerts.model.User;
import com.garmerex.hzd.MainActivity;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.lib.receiver.FcmService;
import com.garmerex.storm.ContentSettings;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.callumtaylor.asynchttp.response.GsonResponseHandler;

/**
 * B3: the push token (from the Firebase stand-in) in preferences, on the user's device and posted to the content API
 */
public class PushTokenTest extends AppTestCase
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final BlockingQueue<JsonObject> posts = new LinkedBlockingQueue<>();
	private HttpServer content;

	@Before public void startContentApi() throws Exception
	{
		// Port 0 lets the system choose a free port; the content base URL is built from the port
		// actually bound.
		content = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		content.createContext("/v1.3/push/token", exchange -> {
			posts.add(JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody())).getAsJsonObject());
			// Status 201 with length -1 sends no body, and closing the exchange lets the client's
			// request complete.
			exchange.sendResponseHeaders(201, -1);
			exchange.close();
		});
		content.start();
		ContentSettings.getInstance().setContentBaseUrl("http://127.0.0.1:" + content.getAddress().getPort() + "/");
	}

	@After public void stopContentApi()
	{
		content.stop(0);
	}

	private String serverToken(User user) throws Exception
	{
		GsonResponseHandler<JsonArray> devices = new GsonResponseHandler<JsonArray>(UserManager.getInstance().getGson(), JsonArray.class) {};
		ApiManager.getInstance().getUserDevices(user, devices);
		waitFor(() -> devices.getContent() != null);
		// The token is read from the user's first device as returned by the server.
		return devices.getContent().get(0).getAsJsonObject().get("token").getAsString();
	}

	@Test public void mainActivityStoresTheTokenWithTheLocation() throws Exception
	{
		User user = signedUpUser();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.12);
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		// The token is taken before the activity starts, so every copy checked below can be
		// compared with it.
		String token = FirebaseMessaging.getInstance().getToken().getResult();

		Robolectric.buildActivity(MainActivity.class).setup();
		// Setup drives the activity through its start-up lifecycle; the test then waits until the
		// first token post reaches the content server.
		waitFor(() -> !posts.isEmpty());
		assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app).getString("$push_id", null));
		assertEquals(token, UserManager.getInstance().getUser().getDevices().get(0).getToken());
		assertEquals(token, serverToken(user));
		JsonObject post = posts.take();
		assertEquals("1", post.get("appId").getAsString());
		assertEquals(token, post.get("token").getAsString());
		assertEquals("android", post.get("idiom").getAsString());
		// The post is expected to carry appId "1", the token, idiom "android", and the simulated
		// fix as a GeoJSON Point, longitude first.
		assertEquals("{\"type\":\"Point\",\"coordinates\":[-0.12,51.5]}", post.get("location").toString());
	}

	@Test public void newTokenNeedsAUserAndIsPutOnlyWhenChanged() throws Exception
	{
		FcmService service = Robolectric.buildService(FcmService.class).create().get();
		service.onNewToken("abc1");
		// With no signed-up user, a new token is not even stored in preferences.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("$push_id"));

		User user = signedUpUser();
		service.onNewToken("abc1");
		// Once a user exists, the same token is expected on the user's device on the server. Its
		// content API post has no location field.
		waitFor(() -> "abc1".equals(serverToken(user)));
		assertFalse(posts.poll(5, TimeUnit.SECONDS).has("location"));

		// A token that differs only in case is stored in preferences as "ABC1". The device record,
		// locally and on the server, is expected to keep "abc1".
		service.onNewToken("ABC1");
		posts.poll(5, TimeUnit.SECONDS);
		assertEquals("ABC1", PreferenceManager.getDefaultSharedPreferences(app).getString("$push_id", null));
		assertEquals("abc1", UserManager.getInstance().getUser().getDevices().get(0).getToken());
		assertEquals("abc1", serverToken(user));
		// The post taken above is the only one for this change; no further post is queued.
		assertNull(posts.poll());
	}
}
