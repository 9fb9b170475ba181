// Stand-in for the GeoJSON library's com.garmerex.geojson.GeoJsonObject (library not available): base of every shape.
package com.garmerex.geojson;

import lombok.Data;

@Data
public abstract class GeoJsonObject
{
	/**
	 * [west, south, east, north] when known
	 */
	protected double[] bbox;
}
