// Stand-in for the GeoJSON library's com.garmerex.geojson.Circle (library not available): a centre and a radius in metres.
// It is a Point with a radius: the app takes a place's Circle for a Point (its centre) where it needs one.
package com.garmerex.geojson;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data @EqualsAndHashCode(callSuper = true)
public class Circle extends Point
{
	private double radius;

	public Circle(LngLatAlt coordinates, double radius)
	{
		super(coordinates.getLongitude(), coordinates.getLatitude());
		setCoordinates(coordinates);
		this.radius = radius;
	}

	public Circle(double longitude, double latitude, float radius)
	{
		this(new LngLatAlt(longitude, latitude), radius);
	}
}
