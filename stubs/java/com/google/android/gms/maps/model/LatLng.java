// Stand-in for Google Maps' LatLng: a point, equal to another with the same coordinates.
package com.google.android.gms.maps.model;

public class LatLng
{
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override public boolean equals(Object other)
	{
		return other instanceof LatLng && ((LatLng) other).latitude == latitude && ((LatLng) other).longitude == longitude;
	}

	@Override public int hashCode()
	{
		return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
	}

	@Override public String toString()
	{
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
