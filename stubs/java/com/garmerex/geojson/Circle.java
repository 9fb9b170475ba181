// Stand-in for the GeoJSON library's com.garmerex.geojson.Circle (library not available): a centre and a radius in metres.
package com.garmerex.geojson;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data @AllArgsConstructor @EqualsAndHashCode(callSuper = true)
public class Circle extends GeoJsonObject
{
	private LngLatAlt coordinates;
	private double radius;

	public Circle(double longitude, double latitude, float radius)
	{
		this(new LngLatAlt(longitude, latitude), radius);
	}
}
