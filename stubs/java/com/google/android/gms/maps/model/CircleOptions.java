// Stand-in for Google Maps' CircleOptions: centre, radius in metres and colours.
package com.google.android.gms.maps.model;

public class CircleOptions
{
	private LatLng center;
	private double radius;

	public CircleOptions center(LatLng center)
	{
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius)
	{
		this.radius = radius;
		return this;
	}

	public LatLng getCenter()
	{
		return center;
	}

	public double getRadius()
	{
		return radius;
	}

	/**
	 * An unset stroke colour stays 0, which is transparent, unlike Google Maps, which defaults to
	 * black.
	 */
	private int strokeColor;
	private int fillColor;

	public CircleOptions strokeColor(int color)
	{
		strokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color)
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
