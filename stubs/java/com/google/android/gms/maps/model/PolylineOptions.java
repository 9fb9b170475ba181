// Stand-in for Google Maps' PolylineOptions (the code only passes them on to the map).
package com.google.android.gms.maps.model;

public class PolylineOptions
{
}
