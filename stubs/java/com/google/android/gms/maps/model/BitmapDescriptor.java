// Stand-in for Google Maps' BitmapDescriptor: a marker icon, here the default marker's hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptor
{
	public final float hue;

	BitmapDescriptor(float hue)
	{
		this.hue = hue;
	}
}
