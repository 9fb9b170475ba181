// Stand-in for the GeoJSON library's com.garmerex.geojson.FeatureCollection (library not available).
package com.garmerex.geojson;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data @EqualsAndHashCode(callSuper = true)
public class FeatureCollection extends GeoJsonObject
{
	private List<Feature> features = new ArrayList<>();
}
