// Stand-in for the GeoJSON library's com.garmerex.geojson.LngLatAlt (library not available): a position, longitude first.
package com.garmerex.geojson;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data @AllArgsConstructor
public class LngLatAlt
{
	private double longitude;
	private double latitude;
	private double altitude;

	public LngLatAlt(double longitude, double latitude)
	{
		this(longitude, latitude, 0);
	}
}
