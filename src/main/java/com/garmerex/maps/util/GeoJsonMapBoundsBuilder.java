/*
 * Grows one LatLngBounds until it covers every GeoJSON shape and LatLng passed in. Circles,
 * points, polygons and multipolygons are each reduced to single LatLng points, which are fed to
 * the Maps builder, and any other object type is ignored. The empty flag records whether any point
 * has arrived, so build can return null instead of asking the builder for the bounds of nothing.
 */
package com.garmerex.maps.util;

import com.garmerex.geojson.Circle;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.MultiPolygon;
import com.garmerex.geojson.Point;
import com.garmerex.geojson.Polygon;
import com.garmerex.lib.helper.ShapeHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * Builds the bounds around GeoJSON shapes and points
 */
public class GeoJsonMapBoundsBuilder
{
	private final LatLngBounds.Builder builder = new LatLngBounds.Builder();
	private boolean empty = true;

	public void include(GeoJsonObject object)
	{
		if (object instanceof Circle)
		{
			// The box around the circle: its radius in degrees of latitude, and of longitude at its latitude
			LngLatAlt centre = ((Circle)object).getCoordinates();
			// The radius over the earth's radius is the angle the circle spans in radians, and
			// that angle in degrees is how far it reaches north and south.
			double latitudeDelta = Math.toDegrees(((Circle)object).getRadius() / ShapeHelper.EARTH_RADIUS);
			// A degree of longitude shrinks with the cosine of the latitude, so the same distance
			// needs more degrees away from the equator. At 60° the cosine is 0.5, so the delta
			// doubles, and near the poles it grows without bound.
			double longitudeDelta = latitudeDelta / Math.cos(Math.toRadians(centre.getLatitude()));
			include(new LatLng(centre.getLatitude() - latitudeDelta, centre.getLongitude() - longitudeDelta));
			// Including the south-west and north-east corners is enough, because the builder
			// stretches to hold both of them.
			include(new LatLng(centre.getLatitude() + latitudeDelta, centre.getLongitude() + longitudeDelta));
		}
		else if (object instanceof Point)
		{
			include(((Point)object).getCoordinates());
		}
		else if (object instanceof Polygon)
		{
			include(((Polygon)object).getCoordinates());
		}
		else if (object instanceof MultiPolygon)
		{
			// Each polygon of a multipolygon is a list of rings, so it goes through the same ring
			// walk as a single Polygon.
			for (List<List<LngLatAlt>> polygon : ((MultiPolygon)object).getCoordinates())
			{
				include(polygon);
			}
		}
	}

	public void include(LatLng latLng)
	{
		builder.include(latLng);
		empty = false;
	}

	/**
	 * @return the bounds, or null when nothing was included
	 */
	public LatLngBounds build()
	{
		return empty ? null : builder.build();
	}

	/**
	 * Every ring is walked, holes as well as outer rings, and every position is included.
	 */
	private void include(List<List<LngLatAlt>> rings)
	{
		for (List<LngLatAlt> ring : rings)
		{
			for (LngLatAlt position : ring)
			{
				include(position);
			}
		}
	}

	private void include(LngLatAlt position)
	{
		include(new LatLng(position.getLatitude(), position.getLongitude()));
	}
}
