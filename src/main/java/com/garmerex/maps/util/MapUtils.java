/*
 * Static helpers move or animate a GoogleMap camera: zoomToBounds fits a region and falls back to
 * a fixed zoom when the region is a single point, and both zoomToLocation overloads centre on one
 * position at a chosen zoom. Each camera change follows one animate flag, so the caller picks a
 * smooth animation or an instant move.
 */
package com.garmerex.maps.util;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.util.TypedValue;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapUtils
{
    /**
     * Null bounds only log a warning, and bounds whose corners coincide become a point zoom at
     * level 10. If the camera update throws IllegalStateException, the same update is retried from
     * a map-loaded callback, which unregisters itself after its one use.
     */
    public static void zoomToBounds(Context context, final GoogleMap map, final LatLngBounds bounds, final int padding, final boolean animate)
    {
        Log.d("3SC", "Zoom bounds: " + bounds);

        if (bounds == null) {
            Log.w("3SC",  "Cannot zoom with no points on map!");
            return;
        }

    /* If south-west and north-east are the same, we zoom to a point as we can't build bounds */
        if (bounds.southwest.equals(bounds.northeast)) {
            zoomToLocation(map, bounds.southwest, 10f, animate);
            return;
        }

        // padding is given in dp and scaled by the screen density, e.g. 16 dp at density 2.0 gives
        // 32 px.
        int paddingInPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, context.getResources().getDisplayMetrics());
        final CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, paddingInPx);

        try {
            updateCamera(map, update, animate);
        } catch (IllegalStateException e) {
            /* ONCE MAP HAS LOADED, APPLY ZOOM ON LOAD */
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
            {
                @Override
                public void onMapLoaded()
                {
                    CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, paddingInPx);
                    updateCamera(map, update, animate);
                    map.setOnMapLoadedCallback(null);
                }
            });
        }
    }

    private static void updateCamera(GoogleMap map, CameraUpdate update, boolean animate)
    {
        if(animate) {
            map.animateCamera(update);
        } else {
            map.moveCamera(update);
        }
    }

    /**
     * A null latLng leaves the camera unchanged.
     */
    public static void zoomToLocation(GoogleMap map, LatLng latLng, float zoomLevel, boolean animate) {
        if(latLng == null) { return; }
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
        if(animate) {
            map.animateCamera(update);
        } else {
            map.moveCamera(update);
        }
    }

    /**
     * Converts the Location to a LatLng; a null location is ignored, as in the LatLng overload.
     */
    public static void zoomToLocation(GoogleMap map, Location location, float zoomLevel, boolean animate) {
        if(location == null) { return; }
        zoomToLocation(map, new LatLng(location.getLatitude(), location.getLongitude()), zoomLevel, animate);
    }
}
