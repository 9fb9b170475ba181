// Stand-in for the GeoJSON library's com.garmerex.geojson.Circle (library not available): a centre and a radius in metres.
// A Point with a radius: the app takes the centre of its places' regions (always circles) as a Point's coordinates.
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
