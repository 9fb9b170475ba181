package com.garmerex.hzd.feed.helper;

import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.MultiPolygon;
import com.garmerex.geojson.Polygon;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that smooth polygon rings by replacing each ring with points sampled along a
 * closed uniform cubic B-spline.
 */
public abstract class MetOfficeHelper
{
	private MetOfficeHelper()
	{
	}
	
	/**
	 * Only Polygon and MultiPolygon geometry is smoothed; any other type is returned as the same
	 * instance, unchanged.
	 */
	public static GeoJsonObject smooth(GeoJsonObject object)
	{
		if(object instanceof Polygon)
		{
			return smooth((Polygon)object);
		}
		else if(object instanceof MultiPolygon)
		{
			return smooth((MultiPolygon)object);
		}
		return object;
	}
	
	public static MultiPolygon smooth(MultiPolygon object)
	{
		MultiPolygon multiPolygon = new MultiPolygon();
		for(List<List<LngLatAlt>> polygons : object.getCoordinates())
		{
			Polygon newPolygon = new Polygon();
			for(List<LngLatAlt> list : polygons)
			{
				newPolygon.add(bspline(list));
			}
			multiPolygon.add(newPolygon);
		}
		return multiPolygon;
	}

	public static Polygon smooth(Polygon object)
	{
		Polygon newObject = new Polygon();
		newObject.setExteriorRing(bspline(object.getExteriorRing()));
		for(List<LngLatAlt> list : object.getInteriorRings())
		{
			newObject.addInteriorRing(bspline(list));
		}
		return newObject;
	}

	private static int getOffset(int length, int newValue)
	{
		if(newValue < 0)
			return length + newValue;
		else if(newValue >= length)
			return newValue - length;
		return newValue;
	}

	/**
	 * Wraps a copy of the passed list before sampling, so the caller's ring is left as it is.
	 * For example, 4 distinct corners plus a closing point become [p3, p0, p1, p2, p3, p0, p1], and
	 * the loop then runs for i = 2 to 5, one curve segment per corner.
	 */
	private static List<LngLatAlt> bspline(List<LngLatAlt> path)
	{
		path = new ArrayList<>(path);
		// Drop the closing point if present, otherwise close the path
		if(path.get(0).getLatitude() == path.get(path.size() - 1).getLatitude() && path.get(0).getLongitude() == path.get(path.size() - 1).getLongitude())
			path.remove(path.size() - 1);
		else
			path.add(new LngLatAlt(path.get(0).getLongitude(), path.get(0).getLatitude(), 0.0));

		// Prepend the last point and append the (new) second and third points to wrap the path
		path.add(0, new LngLatAlt(path.get(path.size() - 1).getLongitude(), path.get(path.size() - 1).getLatitude(), 0.0));
		path.add(new LngLatAlt(path.get(1).getLongitude(), path.get(1).getLatitude(), 0.0));
		path.add(new LngLatAlt(path.get(2).getLongitude(), path.get(2).getLatitude(), 0.0));

		//Variable to store the key points
		Double[] lats = new Double[path.size()];
		Double[] lngs = new Double[path.size()];
		for(int i = 0; i < path.size(); i++)
		{
			lats[i] = path.get(i).getLatitude();
			lngs[i] = path.get(i).getLongitude();
		}

		List<LngLatAlt> pathNew = new ArrayList<>();
		for(int i = 2; i < lats.length - 1; i++)
		{
			for(float t = 0; t < 1; t += 0.2)
			{
				// Uniform cubic B-spline basis over control points i-2 to i+1, evaluated at t +
				// 0.1. At parameter 0 the value reduces to (P[i-2] + 4*P[i-1] + P[i]) / 6.
				double lat = (-lats[i - 2] + 3 * lats[i - 1] - 3 * lats[i] + lats[i + 1]) / 6.0 * Math.pow((t + 0.1), 3)
						+ ((lats[i - 2] - 2 * lats[i - 1] + lats[i]) / 2.0) * Math.pow((t + 0.1), 2)
						+ ((-lats[i - 2] + lats[i]) / 2.0) * (t + 0.1)
						+ ((lats[i - 2] + 4 * lats[i - 1] + lats[i]) / 6.0);

				double lng = (-lngs[i - 2] + 3 * lngs[i - 1] - 3 * lngs[i] + lngs[i + 1]) / 6.0 * Math.pow((t + 0.1), 3)
						+ ((lngs[i - 2] - 2 * lngs[i - 1] + lngs[i]) / 2.0) * Math.pow((t + 0.1), 2)
						+ ((-lngs[i - 2] + lngs[i]) / 2.0) * (t + 0.1)
						+ ((lngs[i - 2] + 4 * lngs[i - 1] + lngs[i]) / 6.0);

				pathNew.add(new LngLatAlt(lng, lat, 0.0));
			}
		}
		return pathNew;
	}
}
