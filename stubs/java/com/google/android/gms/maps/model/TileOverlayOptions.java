// Stand-in for Google Maps' TileOverlayOptions (the code only passes them on to the map).
package com.google.android.gms.maps.model;

public class TileOverlayOptions
{
}
