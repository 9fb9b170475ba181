/*
 * Accumulates map geometry into a LatLngBounds, turning circles into four edge points and polygons
 * and markers into their points, and reports no bounds until at least one point has been included.
 */
package com.garmerex.util.map;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

public class OverlayBounds
{
    public static class Builder
    {
        private static final double EARTH_CIRCUMFERENCE = 6378100;

        private LatLngBounds.Builder    overlayBounds;
        /**
         * Counts include(LatLng) calls so that build can return null instead of building from no
         * points.
         */
        private int                     includedPoints;

        public Builder()
        {
            this.overlayBounds = new LatLngBounds.Builder();
            this.includedPoints = 0;
        }

        public void include(CircleOptions circle)
        {
            LatLng      center = circle.getCenter();
            // The same degree offset is applied to latitude and longitude, e.g. a 1000 m radius
            // gives 1000 / 6378100 = 0.000157 rad, about 0.00898 degrees on each side of the
            // centre.
            double      radiusInDegrees = metersAsDegrees(circle.getRadius());

            include(new LatLng(center.latitude, center.longitude - radiusInDegrees));
            include(new LatLng(center.latitude, center.longitude + radiusInDegrees));
            include(new LatLng(center.latitude - radiusInDegrees, center.longitude));
            include(new LatLng(center.latitude + radiusInDegrees, center.longitude));
        }

        public void include(LatLng point)
        {
            this.overlayBounds.include(point);
            this.includedPoints ++;
        }

        public void include(PolygonOptions polygon)
        {
            for (LatLng point : polygon.getPoints())
            {
                include(point);
            }
        }

        public void include(MarkerOptions marker)
        {
            include(marker.getPosition());
        }

        public LatLngBounds build()
        {
            if (includedPoints == 0)
            {
                return null;
            }

            return overlayBounds.build();
        }

        /**
         * Treats meters divided by EARTH_CIRCUMFERENCE as an angle in radians and converts that
         * angle to degrees.
         */
        private double metersAsDegrees(double meters)
        {
            return Math.toDegrees(meters / EARTH_CIRCUMFERENCE);
        }
    }
}
