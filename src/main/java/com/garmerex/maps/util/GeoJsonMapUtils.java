package com.garmerex.maps.util;

import com.garmerex.geojson.Circle;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.MultiPolygon;
import com.garmerex.geojson.Point;
import com.garmerex.geojson.Polygon;
import com.garmerex.lib.helper.ShapeHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolygonOptions;

/**
 * Draws GeoJSON shapes on a map
 */
public class GeoJsonMapUtils
{
	public static Marker addPointToMap(GoogleMap map, Point point, float hue)
	{
		return map.addMarker(ShapeHelper.pointFromGeoJson(point).icon(BitmapDescriptorFactory.defaultMarker(hue)));
	}

	/**
	 * Draws the polygons and circles of the object, outlined in the colour and filled with it see-through. A point gets
	 * no marker here: callers add their own with {@link #addPointToMap}.
	 */
	public static void addToMap(GoogleMap map, GeoJsonObject object, int colour)
	{
		int fill = (colour & 0x00FFFFFF) | 0x40000000;
		if (object instanceof Polygon)
		{
			map.addPolygon(ShapeHelper.polygonFromGeoJson((Polygon)object).strokeColor(colour).fillColor(fill));
		}
		else if (object instanceof MultiPolygon)
		{
			for (PolygonOptions polygon : ShapeHelper.polygonFromGeoJson((MultiPolygon)object))
			{
				map.addPolygon(polygon.strokeColor(colour).fillColor(fill));
			}
		}
		else if (object instanceof Circle)
		{
			map.addCircle(ShapeHelper.circleFromGeoJson((Circle)object).strokeColor(colour).fillColor(fill));
		}
	}
}
