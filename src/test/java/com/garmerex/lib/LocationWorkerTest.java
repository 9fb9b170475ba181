/*
 * Drives LocationWorker through a WorkManager whose bookkeeping runs inline and whose workers run
 * on one background thread, against the server reached by ApiManager. Each test signs up a user
 * and adds an untracked "home" circle and a tracked place. It then simulates a network fix of a
 * chosen age and schedules or runs the worker. Finally it checks the region held on the server and
 * in the Kryo user file, and the state of the unique scheduled work. Waits poll until work
 * finishes or is re-enqueued after an attempt.
 */
package com.garmerex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.garmerex.AppTestCase;
import com.garmerex.alerts.lib.manager.ApiManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationOption;
import com.garmerex.alerts.model.User;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.Polygon;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.lib.service.LocationWorker;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.callumtaylor.asynchttp.response.GsonResponseHandler;

/**
 * B4: the tracked-location worker through WorkManager (workers on a background thread, the rest synchronous)
 */
public class LocationWorkerTest extends AppTestCase
{
	private final Application app = RuntimeEnvironment.getApplication();
	private User user;

	@Before public void testWorkManager() throws Exception
	{
		Configuration config = new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).setTaskExecutor(Runnable::run).build();
		// Installing this instance as the WorkManager delegate means every later
		// WorkManager.getInstance call in the test gets this configuration.
		WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
		user = signedUpUser();
	}

	private MonitoredLocation addTracked(GeoJsonObject region)
	{
		// Only this place gets an option built with true. Because "home" is added first, the
		// tracked place sits at index 1 of the user's locations, which is why the tests read
		// get(1).
		MonitoredLocation place = new MonitoredLocation().setName("here").setOptions(new MonitoredLocationOption(true)).setRegion(region);
		UserManager.getInstance().addLocation(new MonitoredLocation().setName("home").setRegion(new Circle(-1.0, 52.0, 800)));
		UserManager.getInstance().addLocation(place);
		return place;
	}

	private void fix(double lat, double lng, long ageMs)
	{
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// The fix's elapsed-realtime stamp is moved back by ageMs, so the worker sees a fix that
		// old, e.g. 90 minutes or 3 hours.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - TimeUnit.MILLISECONDS.toNanos(ageMs));
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
	}

	private JsonArray serverLocations() throws Exception
	{
		GsonResponseHandler<JsonArray> found = new GsonResponseHandler<JsonArray>(UserManager.getInstance().getGson(), JsonArray.class) {};
		ApiManager.getInstance().getUserLocations(user, found);
		// The API call answers asynchronously, so the result is read only once the handler holds
		// content.
		waitFor(() -> found.getContent() != null);
		return found.getContent();
	}

	private WorkInfo run() throws Exception
	{
		OneTimeWorkRequest request = OneTimeWorkRequest.from(LocationWorker.class);
		WorkManager.getInstance(app).enqueue(request);
		waitFor(() -> {
			WorkInfo info = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
			// A finished state ends the wait. So does ENQUEUED with a run attempt count above
			// zero, which is how a retried worker looks; a freshly enqueued request has count 0
			// and keeps the wait going.
			return info.getState().isFinished() || info.getState() == WorkInfo.State.ENQUEUED && info.getRunAttemptCount() > 0;
		});
		return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
	}

	private static List<WorkInfo> scheduled() throws Exception
	{
		// Unique work is looked up under the worker's class name, the name scheduleWorker is
		// expected to use.
		return WorkManager.getInstance().getWorkInfosForUniqueWork(LocationWorker.class.getName()).get();
	}

	@Test public void scheduledWorkMovesTheTrackedCircleToTheFixAndSyncs() throws Exception
	{
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		addTracked(new Circle(-0.1, 51.5, 500));
		fix(53.48, -2.24, 0);
		LocationWorker.scheduleWorker();
		// Scheduling alone leaves the work ENQUEUED; it starts only when the test starts it by id
		// below.
		assertEquals(WorkInfo.State.ENQUEUED, scheduled().get(0).getState());
		// the network constraint met: WorkManager starts the scheduled work
		((WorkManagerImpl)WorkManager.getInstance()).startWork(scheduled().get(0).getId().toString());
		waitFor(() -> serverLocations().toString().contains("53.48"));
		// Expected: the centre moves to the fix, longitude first (-2.24, 53.48), while the 500 m
		// radius is kept.
		assertEquals("{\"type\":\"Circle\",\"coordinates\":[-2.24,53.48],\"radius\":500.0}", serverLocations().get(1).getAsJsonObject().get("region").toString());
		// The Kryo user file must agree with the server: the saved tracked circle has the fix's
		// coordinates.
		Circle saved = (Circle)KryoManager.getInstance().read(UserManager.USER_FILE, User.class).getLocations().get(1).getRegion();
		assertEquals(new LngLatAlt(-2.24, 53.48), saved.getCoordinates());
	}

	@Test public void polygonBecomesAMileCircleAndNoFixRetries() throws Exception
	{
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Polygon square = new Polygon();
		square.add(Arrays.asList(new LngLatAlt(0, 51), new LngLatAlt(0, 52), new LngLatAlt(1, 52), new LngLatAlt(0, 51)));
		addTracked(square);
		fix(53.48, -2.24, TimeUnit.MINUTES.toMillis(90));
		// A 90-minute-old fix still counts here. The worker succeeds and turns the polygon into a
		// circle of radius 1610 m centred on the fix.
		assertEquals(WorkInfo.State.SUCCEEDED, run().getState());
		assertEquals("{\"type\":\"Circle\",\"coordinates\":[-2.24,53.48],\"radius\":1610.0}", serverLocations().get(1).getAsJsonObject().get("region").toString());

		fix(50.0, -3.0, TimeUnit.HOURS.toMillis(3));
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With a 3-hour-old fix and both the network and GPS providers disabled, the worker is
		// expected to ask for a retry. That leaves it ENQUEUED after one attempt, with the earlier
		// 53.48 circle untouched on the server.
		WorkInfo retried = run();
		assertEquals(WorkInfo.State.ENQUEUED, retried.getState());
		assertEquals(1, retried.getRunAttemptCount());
		assertTrue(serverLocations().get(1).toString().contains("53.48"));
	}

	@Test public void withoutPermissionTheTrackedPlaceIsRemovedAndTheWorkCancelled() throws Exception
	{
		// No location permission is granted in this test.
		addTracked(new Circle(-0.1, 51.5, 500));
		LocationWorker.scheduleWorker();
		// The worker fails and removes the tracked place from the server and the user file,
		// leaving only "home"; the unique scheduled work is then cancelled.
		assertEquals(WorkInfo.State.FAILED, run().getState());
		assertEquals(1, serverLocations().size());
		assertEquals(1, KryoManager.getInstance().read(UserManager.USER_FILE, User.class).getLocations().size());
		assertEquals(WorkInfo.State.CANCELLED, scheduled().get(0).getState());
	}

	@Test public void failedRemovalKeepsThePlaceAndTheSchedule() throws Exception
	{
		MonitoredLocation tracked = addTracked(new Circle(-0.1, 51.5, 500));
		// With the server stopped, removing the place cannot succeed. The worker still ends
		// FAILED, but the place stays on the in-memory user and the scheduled work stays ENQUEUED.
		server.stop();
		assertEquals(WorkInfo.State.FAILED, run().getState());
		assertTrue(UserManager.getInstance().getUser().getLocations().contains(tracked));
		assertEquals(WorkInfo.State.ENQUEUED, scheduled().get(0).getState());
	}

	@Test public void withNoTrackedPlaceNothingIsScheduledOrChanged() throws Exception
	{
		// Only the untracked "home" place exists. Scheduling is expected to add nothing, a direct
		// run to succeed, and the server to hold no locations.
		UserManager.getInstance().addLocation(new MonitoredLocation().setName("home").setRegion(new Circle(-1.0, 52.0, 800)));
		LocationWorker.scheduleWorker();
		assertTrue(scheduled().isEmpty());
		assertEquals(WorkInfo.State.SUCCEEDED, run().getState());
		assertEquals(0, serverLocations().size());
	}
}
