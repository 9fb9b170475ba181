// Stand-in for Google Maps' BitmapDescriptorFactory: default markers of a hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory
{
	public static BitmapDescriptor defaultMarker(float hue)
	{
		return new BitmapDescriptor(hue);
	}
}
