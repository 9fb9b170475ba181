// Stand-in for Bearing's LocationListener: callbacks of a location request, run on the main thread.
package net.atomcode.bearing.location;

import android.location.Location;

public class LocationListener
{
	public void onUpdate(Location location)
	{
	}

	public void onFailure()
	{
	}

	public void onTimeout()
	{
	}
}
