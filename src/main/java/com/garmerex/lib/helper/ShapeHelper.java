/*
 * Geometry helpers that measure GeoJSON shapes and convert them to Google Maps drawing options.
 * Bounding boxes feed the polygon centre and radius calculations, which use the haversine distance
 * to give a radius in metres. The conversion methods turn points, polygons with holes,
 * multipolygons and circles into marker, polygon and circle options, swapping GeoJSON's
 * longitude-first order for LatLng's latitude-first order. merge flattens the polygons of a
 * feature collection into one MultiPolygon.
 */
package com.garmerex.lib.helper;

import com.garmerex.geojson.Circle;
import com.garmerex.geojson.Feature;
import com.garmerex.geojson.FeatureCollection;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.MultiPolygon;
import com.garmerex.geojson.Point;
import com.garmerex.geojson.Polygon;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class ShapeHelper {

	/** Radius of the Earth in meters. */
	public static final double EARTH_RADIUS = 6378000;
	private static final boolean USE_CIRCLES = true;

	/**
	 * Returns a circle geometry centred on the given point, with size as its radius.
	 */
	public static GeoJsonObject createMultiSidedGon(int sides,
													double centreLongitude,
													double centreLatitude,
													float size) {
		return new Circle(centreLatitude, centreLongitude, size);
	}

	/**
	 * Scans every ring, interior ones included, and seeds all four extremes from the first point
	 * of the first ring, so a polygon with no points throws. The result is ordered west, south,
	 * east, north.
	 */
	public static double[] calculateBoundingBox(Polygon p) {
		double maxLat = p.getCoordinates().get(0).get(0).getLatitude(); // NORTH
		double minLat = p.getCoordinates().get(0).get(0).getLatitude(); // SOUTH
		double minLng = p.getCoordinates().get(0).get(0).getLongitude(); // WEST
		double maxLng = p.getCoordinates().get(0).get(0).getLongitude(); // EAST

		for (List<LngLatAlt> c : p.getCoordinates()) {
			for (LngLatAlt point : c) {
				if (maxLat < point.getLatitude()) {
					maxLat = point.getLatitude();
				}
				if (minLat > point.getLatitude()) {
					minLat = point.getLatitude();
				}
				if (minLng > point.getLongitude()) {
					minLng = point.getLongitude();
				}
				if (maxLng < point.getLongitude()) {
					maxLng = point.getLongitude();
				}
			}
		}

		return new double[]{minLng, minLat, maxLng, maxLat};
	}

	/**
	 * Points return their own coordinate and polygons use their bounding-box midpoint.
	 * Multipolygons take the midpoint of their stored bbox array, read in the same west, south,
	 * east, north order. Any other geometry yields null.
	 */
	public static LngLatAlt calculateCentrePoint(GeoJsonObject geoJson) {
		if (geoJson instanceof Point) {
			return ((Point) geoJson).getCoordinates();
		} else if (geoJson instanceof Polygon) {
			return calculateCentrePoint((Polygon) geoJson);
		} else if (geoJson instanceof MultiPolygon) {
			double latitude = ((MultiPolygon) geoJson).getBbox()[3] - ((MultiPolygon) geoJson).getBbox()[1];
			double longitude = ((MultiPolygon) geoJson).getBbox()[2] - ((MultiPolygon) geoJson).getBbox()[0];
			latitude = latitude / 2;
			longitude = longitude / 2;
			latitude = ((MultiPolygon) geoJson).getBbox()[1] + latitude;
			longitude = ((MultiPolygon) geoJson).getBbox()[0] + longitude;
			return new LngLatAlt(longitude, latitude, 0);
		}

		return null;
	}

	/**
	 * Midpoint of the bounding box: with south 10 and north 20, latitude is (10 - 20) / 2 = -5,
	 * added to 20, giving 15. Longitude is west plus half the width.
	 */
	public static LngLatAlt calculateCentrePoint(Polygon p) {
		double[] bbox = calculateBoundingBox(p);

		double latitude = bbox[1] - bbox[3];
		double longitude = bbox[2] - bbox[0];

		latitude = latitude / 2;
		longitude = longitude / 2;

		latitude = bbox[3] + latitude;
		longitude = bbox[0] + longitude;

		return new LngLatAlt(longitude, latitude, 0);
	}

	/**
	 * Measures from the centre to the midpoint of the east or west edge of the box, so the radius
	 * is about half the box width in metres at mid-latitude, not the distance to a corner.
	 */
	public static double calculateRadius(Polygon p) {
		double[] bbox = calculateBoundingBox(p);
		LngLatAlt tmp = calculateCentrePoint(p);

		double widthWest = bbox[0] - tmp.getLongitude();
		double widthEast = tmp.getLongitude() - bbox[2];

		// Because the centre is the longitude midpoint, the two magnitudes match up to rounding,
		// and either edge gives the same distance.
		if (Math.abs(widthWest) < Math.abs(widthEast)) {
			tmp = new LngLatAlt(bbox[2], bbox[3] - ((bbox[3] - bbox[1]) / 2));
		} else {
			tmp = new LngLatAlt(bbox[0], bbox[3] + ((bbox[1] - bbox[3]) / 2));
		}
		return distance(tmp.getLatitude(), tmp.getLongitude(), calculateCentrePoint(p).getLatitude(), calculateCentrePoint(p).getLongitude());
	}


	/**
	 * Returns the great-circle distance in meters; the arguments are in degrees.
	 */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);

		// Haversine term. For two points one degree of latitude apart on one meridian, a =
		// sin²(0.5°), and the result is about 111.3 km with this radius.
		double a = Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2.0) * Math.sin(dLng / 2.0);

		return EARTH_RADIUS * 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
	}

	public static MarkerOptions pointFromGeoJson(Point pnt) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(new LatLng(pnt.getCoordinates().getLatitude(), pnt.getCoordinates().getLongitude()));
		return markerOptions;
	}

	public static PolygonOptions polygonFromGeoJson(Polygon polygon) {
		PolygonOptions polygonOptions = new PolygonOptions();
		for (LngLatAlt position : polygon.getExteriorRing()) {

			polygonOptions.add(new LatLng(position.getLatitude(), position.getLongitude()));
		}
		for (List<LngLatAlt> c : polygon.getInteriorRings()) {
			List<LatLng> interiorRing = new ArrayList<>(c.size());
			for (LngLatAlt p : c) {
				interiorRing.add(new LatLng(p.getLatitude(), p.getLongitude()));
			}
			polygonOptions.addHole(interiorRing);
		}
		return polygonOptions;
	}

	/**
	 * The first ring of each member polygon becomes its exterior and any further rings become
	 * holes. This gives one PolygonOptions per member, in order; an empty multipolygon gives an
	 * empty array.
	 */
	public static PolygonOptions[] polygonFromGeoJson(MultiPolygon poly) {
		PolygonOptions[] polygonOptions = new PolygonOptions[poly.getCoordinates().size()];

		for (int j = 0; j < polygonOptions.length; j++) {
			Polygon polygon = new Polygon();
			for (int i = 0; i < poly.getCoordinates().get(j).size(); i++) {
				if (i == 0) {
					polygon.setExteriorRing(poly.getCoordinates().get(j).get(i));
				} else {

					polygon.addInteriorRing(poly.getCoordinates().get(j).get(i));
				}
			}
			polygonOptions[j] = polygonFromGeoJson(polygon);
		}


		return polygonOptions;
	}

	public static CircleOptions circleFromGeoJson(Circle circle) {
		CircleOptions circleOptions = new CircleOptions();
		circleOptions.center(new LatLng(circle.getCoordinates().getLatitude(), circle.getCoordinates().getLongitude()));
		// Passed straight through, so the circle's radius must already be in metres, as
		// CircleOptions expects.
		circleOptions.radius(circle.getRadius());
		return circleOptions;
	}


	/**
	 * Multipolygon members are copied one polygon at a time, plain polygons are added whole, and
	 * other geometry types are skipped. finishPopulate runs after all additions. Any exception is
	 * printed and makes the result null.
	 */
	public static GeoJsonObject merge(FeatureCollection featureCollection) {
		try {
			MultiPolygon mp = new MultiPolygon();

			for (Feature f : featureCollection.getFeatures()) {
				if (f.getGeometry() instanceof MultiPolygon) {
					for (List<List<LngLatAlt>> polygon : ((MultiPolygon) f.getGeometry()).getCoordinates()) {
						mp.add(polygon);
					}
				} else if (f.getGeometry() instanceof Polygon) {
					mp.add((Polygon) f.getGeometry());
				}
			}
			mp.finishPopulate();

			return mp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
