// Stand-in for the GeoJSON library's com.garmerex.geojson.Feature (library not available).
package com.garmerex.geojson;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data @EqualsAndHashCode(callSuper = true)
public class Feature extends GeoJsonObject
{
	private GeoJsonObject geometry;
}
