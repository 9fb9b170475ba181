/*
 * Runs a polling loop: subscribe starts locate if no loop is running, and each fix schedules the
 * next locate five seconds later on the main looper. locate ends the loop once no subscribers are
 * left, so unsubscribing takes effect at the next round, not at once. The accuracy and context
 * used are those of the most recent subscriber.
 */
package com.garmerex.lib.manager;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.garmerex.lib.event.CurrentLocationUpdatedEvent;
import com.garmerex.lib.helper.BusHelper;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.location.Accuracy;
import net.atomcode.bearing.location.LocationListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Follows the device's location while anything is subscribed, and posts each fix on the bus as a
 * {@link CurrentLocationUpdatedEvent}; when location services are off it posts the error instead and stops.
 */
public class LocationTracker
{
	/**
	 * Time between a fix and the next location request; the wait starts from the fix, not from the
	 * request.
	 */
	private static final long UPDATE_INTERVAL_MS = 5000;

	private static LocationTracker instance;

	private final Set<Object> subscribers = new HashSet<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private Accuracy accuracy;
	/**
	 * Keeps subscribe from starting a second loop while one is running; it is cleared when the
	 * loop ends or fails.
	 */
	private boolean tracking;
	private Location lastLocation;

	private final Runnable locate = new Runnable()
	{
		@Override public void run()
		{
			locate();
		}
	};

	public static synchronized LocationTracker getInstance()
	{
		if (instance == null)
		{
			instance = new LocationTracker();
		}

		return instance;
	}

	public void subscribe(Accuracy accuracy, Fragment subscriber)
	{
		// Replaced on each subscribe, so the latest subscriber's accuracy applies to every later
		// request.
		this.accuracy = accuracy;
		// The application context is kept, so the singleton does not hold on to the fragment's
		// activity.
		context = subscriber.requireContext().getApplicationContext();
		subscribers.add(subscriber);
		if (!tracking)
		{
			tracking = true;
			locate();
		}
	}

	/**
	 * A request already running still completes and posts its fix; the loop stops only at the next
	 * locate.
	 */
	public void unsubscribe(Object subscriber)
	{
		subscribers.remove(subscriber);
	}

	/**
	 * @return the last location found, or null before the first
	 */
	public Location getLastLocation()
	{
		return lastLocation;
	}

	private void locate()
	{
		if (subscribers.isEmpty())
		{
			tracking = false;
			return;
		}

		Bearing.with(context).locate().accuracy(accuracy).listen(new LocationListener()
		{
			@Override public void onUpdate(Location location)
			{
				lastLocation = location;
				BusHelper.getInstance().post(new CurrentLocationUpdatedEvent(location));
				handler.postDelayed(locate, UPDATE_INTERVAL_MS);
			}

			@Override public void onFailure()
			{
				// With tracking cleared, the next subscribe starts the loop again.
				tracking = false;
				BusHelper.getInstance().post(new CurrentLocationUpdatedEvent(CurrentLocationUpdatedEvent.UpdateError.ERROR_LOCATION_SERVICES_DISABLED));
			}

			@Override public void onTimeout()
			{
				// A timeout asks again at once, with no five-second wait.
				locate();
			}
		}).start();
	}
}
