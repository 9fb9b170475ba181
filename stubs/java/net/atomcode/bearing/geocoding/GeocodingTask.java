// Stand-in for Bearing's GeocodingTask: the Geocoder's addresses for a text or a point, looked up off the main
// thread and handed to the listener on the main thread (onFailure when the lookup fails). Not part of the
// library: getGeocoder, so a test can give the Geocoder addresses.
package net.atomcode.bearing.geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GeocodingTask
{
	public interface Listener
	{
		void onSuccess(List<Address> addresses);

		void onFailure();
	}

	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	private static Geocoder geocoder;
	private static Context geocoderContext;

	private final Context context;
	private final String text;
	private final double latitude;
	private final double longitude;
	private int results = 5;
	private Listener listener;
	private volatile boolean cancelled;

	public GeocodingTask(Context context, String text, double latitude, double longitude)
	{
		this.context = context;
		this.text = text;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public GeocodingTask results(int results)
	{
		this.results = results;
		return this;
	}

	public GeocodingTask listen(Listener listener)
	{
		this.listener = listener;
		return this;
	}

	public void cancel(boolean mayInterrupt)
	{
		cancelled = true;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	/**
	 * The Geocoder the tasks of this application context use (one, so a test can give it addresses)
	 */
	public static synchronized Geocoder getGeocoder(Context context)
	{
		if (geocoder == null || geocoderContext != context)
		{
			geocoder = new Geocoder(context);
			geocoderContext = context;
		}

		return geocoder;
	}

	public GeocodingTask start()
	{
		final Geocoder geocoder = getGeocoder(context);
		if (Build.VERSION.SDK_INT >= 33)
		{
			Geocoder.GeocodeListener callback = new Geocoder.GeocodeListener()
			{
				@Override public void onGeocode(List<Address> addresses)
				{
					deliver(addresses);
				}

				@Override public void onError(String message)
				{
					deliver(null);
				}
			};

			if (text != null)
			{
				geocoder.getFromLocationName(text, results, callback);
			}
			else
			{
				geocoder.getFromLocation(latitude, longitude, results, callback);
			}

			return this;
		}

		executor.execute(() -> {
			List<Address> addresses = null;
			try
			{
				addresses = text != null ? geocoder.getFromLocationName(text, results) : geocoder.getFromLocation(latitude, longitude, results);
			}
			catch (Exception ignored)
			{
			}

			deliver(addresses);
		});

		return this;
	}

	private void deliver(final List<Address> addresses)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			if (cancelled || listener == null) return;

			if (addresses != null)
			{
				listener.onSuccess(addresses);
			}
			else
			{
				listener.onFailure();
			}
		});
	}
}
