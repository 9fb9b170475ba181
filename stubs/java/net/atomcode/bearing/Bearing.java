// Stand-in for the Bearing location and geocoding library, on Android's LocationManager and Geocoder.
package net.atomcode.bearing;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.fragment.app.FragmentActivity;

import net.atomcode.bearing.geocoding.GeocodingTask;
import net.atomcode.bearing.location.LocationTask;

public class Bearing
{
	private final Context context;

	private Bearing(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public static Bearing with(Context context)
	{
		return new Bearing(context);
	}

	public static boolean isLocationServicesAvailable(FragmentActivity activity)
	{
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * The newest location any provider knows, or null
	 */
	public Location getLastLocation()
	{
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : manager.getAllProviders())
		{
			try
			{
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos()))
				{
					newest = location;
				}
			}
			catch (SecurityException ignored)
			{
			}
		}

		return newest;
	}

	public LocationTask locate()
	{
		return new LocationTask(context, this);
	}

	public GeocodingTask geocode(String text)
	{
		return new GeocodingTask(context, text, 0, 0);
	}

	public GeocodingTask geocode(Location location)
	{
		return geocode(location.getLatitude(), location.getLongitude());
	}

	public GeocodingTask geocode(double latitude, double longitude)
	{
		return new GeocodingTask(context, null, latitude, longitude);
	}
}
