// Stand-in for Bearing's GeocodingTask: the Geocoder's addresses for a text or a point, looked up off the main
// thread and handed to the listener on the main thread (onFailure when the lookup fails).
package net.atomcode.bearing.geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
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

	public GeocodingTask start()
	{
		executor.execute(() -> {
			List<Address> addresses = null;
			try
			{
				Geocoder geocoder = new Geocoder(context);
				addresses = text != null ? geocoder.getFromLocationName(text, results) : geocoder.getFromLocation(latitude, longitude, results);
			}
			catch (Exception ignored)
			{
			}

			final List<Address> found = addresses;
			new Handler(Looper.getMainLooper()).post(() -> {
				if (cancelled || listener == null) return;

				if (found != null)
				{
					listener.onSuccess(found);
				}
				else
				{
					listener.onFailure();
				}
			});
		});

		return this;
	}
}
