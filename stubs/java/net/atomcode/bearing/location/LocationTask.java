// Stand-in for Bearing's location request: the newest known location within the cache age, else one fresh
// update from the best enabled provider for the accuracy, falling back to the next provider after each wait,
// else onTimeout; onFailure when no provider is enabled or permitted.
package net.atomcode.bearing.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.atomcode.bearing.Bearing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocationTask
{
	private final Context context;
	private final Bearing bearing;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Accuracy accuracy = Accuracy.MEDIUM;
	private boolean useCache;
	private long cacheAge;
	private int retries;
	private long wait = 30000;
	private LocationListener listener = new LocationListener();

	public LocationTask(Context context, Bearing bearing)
	{
		this.context = context;
		this.bearing = bearing;
	}

	public LocationTask accuracy(Accuracy accuracy)
	{
		this.accuracy = accuracy;
		return this;
	}

	public LocationTask cache(boolean useCache, long maxAge)
	{
		this.useCache = useCache;
		this.cacheAge = maxAge;
		return this;
	}

	public LocationTask fallback(int retries, long wait)
	{
		this.retries = retries;
		this.wait = wait;
		return this;
	}

	public LocationTask listen(LocationListener listener)
	{
		this.listener = listener;
		return this;
	}

	public void start()
	{
		handler.post(this::run);
	}

	private void run()
	{
		Location last = useCache ? bearing.getLastLocation() : null;
		if (last != null && SystemClock.elapsedRealtimeNanos() - last.getElapsedRealtimeNanos() < TimeUnit.MILLISECONDS.toNanos(cacheAge))
		{
			listener.onUpdate(last);
			return;
		}

		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<>();
		for (String provider : accuracy == Accuracy.HIGH ? Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER) : Arrays.asList(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER))
		{
			if (manager.isProviderEnabled(provider)) providers.add(provider);
		}

		if (providers.isEmpty())
		{
			listener.onFailure();
			return;
		}

		request(manager, providers, 0);
	}

	private void request(final LocationManager manager, final List<String> providers, final int attempt)
	{
		final android.location.LocationListener updates = new android.location.LocationListener()
		{
			@Override public void onLocationChanged(Location location)
			{
				manager.removeUpdates(this);
				handler.removeCallbacksAndMessages(null);
				listener.onUpdate(location);
			}

			@Override public void onStatusChanged(String provider, int status, Bundle extras)
			{
			}

			@Override public void onProviderEnabled(String provider)
			{
			}

			@Override public void onProviderDisabled(String provider)
			{
			}
		};

		try
		{
			manager.requestLocationUpdates(providers.get(attempt % providers.size()), 0, 0, updates, Looper.getMainLooper());
		}
		catch (SecurityException e)
		{
			listener.onFailure();
			return;
		}

		handler.postDelayed(() -> {
			manager.removeUpdates(updates);
			if (attempt < retries)
			{
				request(manager, providers, attempt + 1);
			}
			else
			{
				listener.onTimeout();
			}
		}, wait);
	}
}
