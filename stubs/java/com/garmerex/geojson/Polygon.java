// Stand-in for the GeoJSON library's com.garmerex.geojson.Polygon (library not available): ring 0 is the exterior, the rest are holes.
package com.garmerex.geojson;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data @EqualsAndHashCode(callSuper = true)
public class Polygon extends GeoJsonObject
{
	private List<List<LngLatAlt>> coordinates = new ArrayList<>();

	public void add(List<LngLatAlt> ring)
	{
		coordinates.add(ring);
	}

	public void addInteriorRing(List<LngLatAlt> ring)
	{
		coordinates.add(ring);
	}

	public List<LngLatAlt> getExteriorRing()
	{
		return coordinates.isEmpty() ? null : coordinates.get(0);
	}

	public void setExteriorRing(List<LngLatAlt> ring)
	{
		if (coordinates.isEmpty())
		{
			coordinates.add(ring);
		}
		else
		{
			coordinates.set(0, ring);
		}
	}

	public List<List<LngLatAlt>> getInteriorRings()
	{
		return coordinates.isEmpty() ? new ArrayList<List<LngLatAlt>>() : coordinates.subList(1, coordinates.size());
	}

	public boolean contains(Point point)
	{
		return contains(coordinates, point.getCoordinates());
	}

	/**
	 * Inside the exterior ring and outside every hole (even-odd ray casting)
	 */
	static boolean contains(List<List<LngLatAlt>> rings, LngLatAlt p)
	{
		if (rings.isEmpty() || !inRing(rings.get(0), p))
		{
			return false;
		}
		for (int i = 1; i < rings.size(); i++)
		{
			if (inRing(rings.get(i), p))
			{
				return false;
			}
		}
		return true;
	}

	private static boolean inRing(List<LngLatAlt> ring, LngLatAlt p)
	{
		boolean in = false;
		for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++)
		{
			LngLatAlt a = ring.get(i), b = ring.get(j);
			if ((a.getLatitude() > p.getLatitude()) != (b.getLatitude() > p.getLatitude())
				&& p.getLongitude() < (b.getLongitude() - a.getLongitude()) * (p.getLatitude() - a.getLatitude()) / (b.getLatitude() - a.getLatitude()) + a.getLongitude())
			{
				in = !in;
			}
		}
		return in;
	}
}
