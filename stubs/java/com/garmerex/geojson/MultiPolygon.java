// Stand-in for the GeoJSON library's com.garmerex.geojson.MultiPolygon (library not available).
package com.garmerex.geojson;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data @EqualsAndHashCode(callSuper = true)
public class MultiPolygon extends GeoJsonObject
{
	private List<List<List<LngLatAlt>>> coordinates = new ArrayList<>();

	public void add(Polygon polygon)
	{
		coordinates.add(polygon.getCoordinates());
	}

	public void add(List<List<LngLatAlt>> polygon)
	{
		coordinates.add(polygon);
	}

	public boolean contains(Point point)
	{
		for (List<List<LngLatAlt>> polygon : coordinates)
		{
			if (Polygon.contains(polygon, point.getCoordinates()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Works out the bounding box [west, south, east, north] once all polygons are added
	 */
	public void finishPopulate()
	{
		bbox = new double[]{Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		for (List<List<LngLatAlt>> polygon : coordinates)
		{
			for (List<LngLatAlt> ring : polygon)
			{
				for (LngLatAlt p : ring)
				{
					bbox[0] = Math.min(bbox[0], p.getLongitude());
					bbox[1] = Math.min(bbox[1], p.getLatitude());
					bbox[2] = Math.max(bbox[2], p.getLongitude());
					bbox[3] = Math.max(bbox[3], p.getLatitude());
				}
			}
		}
	}
}
