/*
 * Keeps a tracked location in step with the device by running a WorkManager job about every six
 * hours. scheduleWorker enqueues or cancels the single named periodic job depending on whether a
 * user and a tracked location exist, and doWork checks the same condition again on each run. On a
 * run, the worker takes a recent cached fix or waits for a fresh one, moves the tracked location's
 * region onto it, and then blocks until the server sync reports back. Without fine-location
 * permission it removes the tracked location instead and lets scheduleWorker re-evaluate the job.
 * Location and UserManager callbacks are turned into blocking waits with one-count latches,
 * because doWork must return its result synchronously.
 */
package com.garmerex.lib.service;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.Polygon;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.helper.PermissionHelper;
import com.garmerex.lib.helper.ShapeHelper;
import com.garmerex.lib.manager.UserManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.location.Accuracy;
import net.atomcode.bearing.location.LocationListener;
import net.callumtaylor.asynchttp.obj.ConnectionInfo;

public class LocationWorker extends Worker
{
    /**
     * How long intervals should be between repeated location updates.
     */
    private static final long TIME_BETWEEN_UPDATES_MS = TimeUnit.HOURS.toMillis(6);

    /**
     * Name of the unique periodic work in WorkManager.
     */
    private static final String UNIQUE_WORKER_NAME = LocationWorker.class.getName();

    /**
     * How stale is too stale for the last known location to be useful?
     */
    private static final long CACHED_LOCATION_EXPIRY_MS = TimeUnit.HOURS.toMillis(2);

    /**
     * How long should we wait at most for updated location fixes?
     */
    private static final long MAX_LOCATION_WAIT_TIME_MS = TimeUnit.MINUTES.toMillis(1);

    /**
     * Schedules a periodic job to push the device's location to the server, or cancels it
     * when there is no user or tracked location.
     */
    public static void scheduleWorker()
    {
        // Both a user and a tracked location are needed; if either is missing, any pending
        // periodic job is cancelled rather than left to run with nothing to update.
        if (UserManager.getInstance().getUser() == null || MonitoredLocationHelper.getTrackedLocation() == null)
        {
            Log.d("3SC", "Cancel location worker");
            WorkManager.getInstance().cancelUniqueWork(UNIQUE_WORKER_NAME);
        }
        else
        {
            Log.d("3SC", "Schedule periodic location worker");

            // Runs every six hours, and only while a network connection is available, since every
            // successful update ends in a server sync.
            PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(
                LocationWorker.class,
                TIME_BETWEEN_UPDATES_MS,
                TimeUnit.MILLISECONDS
            )
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();

            // Enqueuing under one fixed name with REPLACE keeps a single job, with each call
            // swapping in a fresh request.
            WorkManager.getInstance().enqueueUniquePeriodicWork(UNIQUE_WORKER_NAME, ExistingPeriodicWorkPolicy.REPLACE, workRequest);
        }
    }

    public LocationWorker(@NonNull Context context, @NonNull WorkerParameters params)
    {
        super(context, params);
    }

    @NonNull
    @Override
    @SuppressWarnings("deprecation")
    public ListenableWorker.Result doWork()
    {
        Log.d("3SC", "Start location worker");

        try
        {
            // The conditions may have changed since scheduling, so they are checked again; with
            // nothing to update the run still reports success, so it is not retried.
            if (UserManager.getInstance().getUser() == null || MonitoredLocationHelper.getTrackedLocation() == null)
            {
                Log.d("3SC", "No user or tracked location");
                return ListenableWorker.Result.success();
            }

            if (checkPermissions())
            {
                Location location = obtainLocation();

                // A null location means the request timed out or failed, and retry makes
                // WorkManager run the job again later.
                if (location != null)
                {
                    // A failed server sync runs the job again later.
                    return updateTrackedLocation(location) ? ListenableWorker.Result.success() : ListenableWorker.Result.retry();
                }
                else
                {
                    Log.d("3SC", "Retry later");
                    return ListenableWorker.Result.retry();
                }
            }
            else
            {
                Log.d("3SC", "Location worker does not have permissions... cancel permanently");
                // The removal blocks until the server answers. scheduleWorker then re-checks the
                // user and tracked-location condition and cancels or replaces the periodic job.
                // Returning failure ends this run without a retry.
                removeTrackedLocation();
                scheduleWorker();
                return ListenableWorker.Result.failure();
            }
        }
        catch (final InterruptedException e)
        {
            Log.e("3SC", "Task interrupted", e);
            return ListenableWorker.Result.retry();
        }
        catch (final Throwable t)
        {
            // Any other error, including runtime exceptions from the helpers, is recorded and ends
            // the run as failed with no retry.
            Log.e("3SC", "Task error", t);
            FirebaseCrashlytics.getInstance().recordException(t);
            return ListenableWorker.Result.failure();
        }
    }

    private boolean checkPermissions()
    {
        return PermissionHelper.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private Location obtainLocation() throws InterruptedException
    {
        Log.d("3SC", "Start location task...");

        Context context = getApplicationContext();

        // The fix's age is measured on the elapsed-realtime clock, which wall-clock changes do not
        // affect. Example: a fix from 90 minutes ago is under the two-hour expiry and is returned
        // without a new request, while a three-hour-old fix falls through to a fresh request.
        if (Bearing.with(context).getLastLocation() != null)
        {
            long fixElapsedNanos = Bearing.with(context).getLastLocation().getElapsedRealtimeNanos();
            long nowElapsedNanos = SystemClock.elapsedRealtimeNanos();

            if (nowElapsedNanos - fixElapsedNanos < TimeUnit.MILLISECONDS.toNanos(CACHED_LOCATION_EXPIRY_MS))
            {
                Log.d("3SC", "Use cached location");
                return Bearing.with(context).getLastLocation();
            }
        }

        // The one-count latch and one-slot array let the anonymous listener hand its fix back to
        // this thread; the slot stays null on timeout or failure.
        final CountDownLatch latch = new CountDownLatch(1);
        final Location[] result = new Location[1];

        // The request also accepts a cached fix up to the same two-hour expiry and passes the
        // one-minute wait limit to its fallback settings.
        Bearing.with(getApplicationContext())
            .locate()
            .accuracy(Accuracy.LOW)
            .cache(true, CACHED_LOCATION_EXPIRY_MS)
            .fallback(1, MAX_LOCATION_WAIT_TIME_MS)
            .listen(new LocationListener()
            {
                @Override
                public void onTimeout()
                {
                    super.onTimeout();
                    Log.d("3SC", "Location task timed out");
                    latch.countDown();
                }

                @Override
                public void onFailure()
                {
                    super.onFailure();
                    Log.d("3SC", "Location task failed");
                    latch.countDown();
                }

                @Override
                public void onUpdate(Location location)
                {
                    Log.d("3SC", "Location task succeeded");
                    result[0] = location;
                    latch.countDown();
                }
            }).start();

        // Blocks the worker's background thread until a callback counts the latch down; an
        // interrupt here surfaces as InterruptedException in doWork.
        latch.await();

        Log.d("3SC", "Finished location task");

        return result[0];
    }

    private void removeTrackedLocation() throws InterruptedException
    {
        Log.d("3SC", "Remove tracked location...");

        final CountDownLatch latch = new CountDownLatch(1);

        MonitoredLocation trackedLocation = MonitoredLocationHelper.getTrackedLocation();

        if (trackedLocation == null)
        {
            Log.d("3SC", "No tracked location to remove");
            return;
        }

        // Remove locally
        Log.d("3SC", "Remove locally...");
        // The location is removed in memory first; the failure callback adds it back, so a
        // rejected sync leaves the local list as it was, unsaved.
        UserManager.getInstance().removeLocation(trackedLocation);

        // The listener is registered before syncLocations starts, so a fast callback cannot be
        // missed. Both branches unregister it, so later syncs do not reach it or count down a
        // finished latch.
        UserManager.getInstance().addListener(new com.garmerex.alerts.lib.manager.UserManager.SimpleListener() {
            @Override
            public void onUserLocationsSynced(List<MonitoredLocation> locations) {
                Log.d("3SC", "Removed on server...");
                UserManager.getInstance().removeListener(this);
                // Only a confirmed server removal is persisted.
                UserManager.getInstance().save();
                Log.d("3SC", "Saved locally...");
                latch.countDown();
            }

            @Override
            public void onUserSyncFail(ConnectionInfo connectionInfo, Object error)
            {
                Log.d("3SC", "Could not remove on server... cancel removal");
                UserManager.getInstance().removeListener(this);
                UserManager.getInstance().addLocation(trackedLocation);
                latch.countDown();
            }
        });

        UserManager.getInstance().syncLocations();

        latch.await();
        Log.d("3SC", "Finished removal");
    }

    /**
     * @return false only when the server sync failed
     */
    private boolean updateTrackedLocation(Location location) throws InterruptedException
    {
        Log.d("3SC", "Update location task...");

        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] synced = new boolean[1];

        MonitoredLocation trackedLocation = MonitoredLocationHelper.getTrackedLocation();

        if (trackedLocation == null)
        {
            Log.d("3SC", "No tracked location to update");
            return true;
        }

        GeoJsonObject region = trackedLocation.getRegion();

        // Only Circle and Polygon regions can be moved. A circle keeps its radius and gets a new
        // centre, and LngLatAlt takes longitude before latitude.
        if (region instanceof Circle)
        {
            ((Circle) region).setCoordinates(new LngLatAlt(location.getLongitude(), location.getLatitude()));
        }
        else if (region instanceof Polygon)
        {
            // A polygon is not shifted but replaced: a new 20-sided shape around the fix with the
            // default monitored radius, whose builder takes latitude before longitude.
            trackedLocation.setRegion(ShapeHelper.createMultiSidedGon(20, location.getLatitude(), location.getLongitude(), MonitoredLocationHelper.MONITORED_LOCATION_DEFAULT_RADIUS));
        }
        else
        {
            Log.d("3SC", "Could not update monitored region");
            // Returning true treats an unsupported shape as done, so doWork reports success and no
            // retry follows.
            return true;
        }

        Log.d("3SC", "Updated location locally...");

        // Same listener pattern as the removal. synced[0] is set only in the success branch, and
        // that flag is what this method returns.
        UserManager.getInstance().addListener(new com.garmerex.alerts.lib.manager.UserManager.SimpleListener() {
            @Override
            public void onUserLocationsSynced(List<MonitoredLocation> locations) {
                Log.d("3SC", "Updated on server...");
                synced[0] = true;
                UserManager.getInstance().removeListener(this);
                UserManager.getInstance().save();
                Log.d("3SC", "Saved locally...");
                latch.countDown();
            }

            @Override
            public void onUserSyncFail(ConnectionInfo connectionInfo, Object error)
            {
                // The region was already changed in memory and is neither reverted nor saved here;
                // the retry moves it again and syncs it.
                Log.d("3SC", "Could not update on server...");
                UserManager.getInstance().removeListener(this);
                latch.countDown();
            }
        });

        UserManager.getInstance().syncLocations();

        latch.await();

        Log.d("3SC", "Finished update");
        return synced[0];
    }
}
