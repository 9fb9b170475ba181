// Stand-in for Google Maps' PolygonOptions: outline points, holes and colours.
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

	/**
	 * Stroke starts at 0 (transparent) here, whereas Google Maps' default stroke is opaque black.
	 */
	private int strokeColor;
	private int fillColor;

	public PolygonOptions strokeColor(int color)
	{
		strokeColor = color;
		return this;
	}

	public PolygonOptions fillColor(int color)
	{
		fillColor = color;
		return this;
	}

	public int getStrokeColor()
	{
		return strokeColor;
	}

	public int getFillColor()
	{
		return fillColor;
	}
}
