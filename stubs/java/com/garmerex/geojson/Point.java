// Stand-in for the GeoJSON library's com.garmerex.geojson.Point (library not available).
package com.garmerex.geojson;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data @EqualsAndHashCode(callSuper = true)
public class Point extends GeoJsonObject
{
	private LngLatAlt coordinates;

	public Point(double longitude, double latitude)
	{
		coordinates = new LngLatAlt(longitude, latitude);
	}
}
