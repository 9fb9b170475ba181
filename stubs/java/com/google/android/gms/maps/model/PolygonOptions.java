// Stand-in for Google Maps' PolygonOptions: outline points and holes.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions
{
	private final List<LatLng> points = new ArrayList<>();
	private final List<List<LatLng>> holes = new ArrayList<>();

	public PolygonOptions add(LatLng point)
	{
		points.add(point);
		return this;
	}

	public PolygonOptions addHole(List<LatLng> hole)
	{
		holes.add(hole);
		return this;
	}

	public List<LatLng> getPoints()
	{
		return points;
	}

	public List<List<LatLng>> getHoles()
	{
		return holes;
	}
}
