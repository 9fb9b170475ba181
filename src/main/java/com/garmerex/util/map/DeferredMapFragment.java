/*
 * Map fragment that accepts drawing, camera and UI calls before its GoogleMap exists. While the
 * map is not ready, calls such as addMarker or zoomTo wrap themselves in a Runnable and queue it;
 * once getMapAsync delivers the map, the queue is replayed in order and the same methods then
 * apply directly. Markers, circles, polygons and explicit points also feed a bounds builder that
 * zoomToFit reads, and markers keep caller-supplied tags for lookup. A Paint carrying an optional
 * colour filter is attached to the view's hardware layer once the map is ready, and onDestroy
 * drops the ready flag so later calls queue again.
 */
package com.garmerex.util.map;

import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class DeferredMapFragment extends SupportMapFragment
{
    /**
     * Created in onCreate; holds the filter set by applyFilter and is handed to the view's layer
     * in styleMap.
     */
    private Paint                           paint;
    /**
     * Collects points from markers, circles, polygons and addToBoundsBuilder; polylines and tile
     * overlays add nothing. clear replaces it with a fresh builder.
     */
    private OverlayBounds.Builder           boundsBuilder;

    protected GoogleMap                     map;
    /**
     * Set in onMapReady and cleared in onDestroy; the queuing methods check it to choose between
     * applying now and deferring.
     */
    protected boolean                       isMapReady;
    /**
     * FIFO queue of deferred calls: add appends and pop takes from the front, so replay keeps the
     * original call order.
     */
    protected LinkedList <Runnable>         pendingOperations = new LinkedList<Runnable>();
    /**
     * Actions queued through addDeferredAction with runAfter true; replayed only after the regular
     * queue.
     */
    private LinkedList <Runnable>           extraPendingOperations = new LinkedList<Runnable>();
    /**
     * Maps each added marker to its tag, which is null when none was given; emptied by clear.
     */
    private Map<Marker, Object>             markerTagMap = new HashMap<Marker, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        paint = new Paint();
        boundsBuilder = new OverlayBounds.Builder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        // Before Jelly Bean, SurfaceViews inside the map view get a transparent background, found
        // recursively by setMapTransparent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            setMapTransparent((ViewGroup) view);
        }

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        try
        {
            // An initialization failure is only printed; the map request below still goes ahead.
            MapsInitializer.initialize(getActivity());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap googleMap)
            {
                map = googleMap;
                isMapReady = true;

                // Queued operations run before styling, and map and isMapReady are set first, so
                // each replayed call applies directly instead of queuing itself again.
                executePendingOperations();
                styleMap();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Calls made after this point queue again rather than touching the old map.
        isMapReady = false;
    }

    /**
     * Adds one point to the zoomToFit bounds without drawing anything.
     */
    public synchronized DeferredMapFragment addToBoundsBuilder(final LatLng coords)
    {
        if (isMapReady)
        {
            boundsBuilder.include(coords);
        }
        else
        {
            pendingOperations.add(new Runnable()
            {
                @Override
                public void run()
                {
                    addToBoundsBuilder(coords);
                }
            });
        }

        return this;
    }

    public synchronized DeferredMapFragment addDeferredAction(final Runnable action)
    {
        return addDeferredAction(action, false);
    }

    /**
     * When the map is ready the action runs at once whatever runAfter is; otherwise runAfter picks
     * the queue that is replayed last.
     */
    public synchronized DeferredMapFragment addDeferredAction(final Runnable action, final boolean runAfter)
    {
        if (isMapReady)
        {
            action.run();
        }
        else
        {
            if (runAfter)
            {
                extraPendingOperations.add(action);
            }
            else
            {
                pendingOperations.add(action);
            }
        }

        return this;
    }

    /**
     * Apply the provided CCM to the map's layer if possible - all maps are different and light maps (such as Satellite)
     * mightn't look too nice with a dark filter applied :/
     */
    public DeferredMapFragment applyFilter(ColorMatrixColorFilter filter)
    {
        // paint is null until onCreate, so a filter passed before then is dropped.
        if (paint != null)
        {
            paint.setColorFilter(filter);
        }

        return this;
    }

    /**
     * As with the other setters, a queued call replays this same method, which then finds the map
     * ready and applies the setting.
     */
    public synchronized DeferredMapFragment enableUserInteraction(final boolean enable)
    {
        if (isMapReady)
        {
            map.getUiSettings().setAllGesturesEnabled(enable);
        }
        else
        {
            pendingOperations.add(new Runnable()
            {
                @Override
                public void run()
                {
                    enableUserInteraction(enable);
                }
            });
        }

        return this;
    }

    public synchronized DeferredMapFragment enableZoomControls(final boolean enable)
    {
        if (isMapReady)
        {
            map.getUiSettings().setZoomControlsEnabled(enable);
        }
        else
        {
            pendingOperations.add(new Runnable()
            {
                @Override
                public void run()
                {
                    enableZoomControls(enable);
                }
            });
        }

        return this;
    }

    public synchronized DeferredMapFragment setUiPadding(final int left, final int top, final int right, final int bottom)
    {
        if (isMapReady)
        {
            map.setPadding(left, top, right, bottom);
        }
        else
        {
            pendingOperations.add(new Runnable()
            {
                @Override
                public void run()
                {
                    setUiPadding(left, top, right, bottom);
                }
            });
        }

        return this;
    }

    /**
     * When ready, removes the drawn shapes and markers from the map and forgets their tags and
     * bounds.
     */
    public synchronized DeferredMapFragment clear()
    {
        if (isMapReady)
        {
            // A fresh builder makes the next zoomToFit ignore shapes drawn before the clear.
            boundsBuilder = new OverlayBounds.Builder();
            map.clear();
            markerTagMap.clear();
        }
        else
        {
            pendingOperations.add(new Runnable()
            {
                @Override
                public void run()
                {
                    clear();
                }
            });
        }

        return this;
    }

    public DeferredMapFragment zoomToFit(int padding)
    {
        return zoomToFit(padding, true);
    }

    /**
     * Frames everything added to the bounds builder since the last clear. With no included points
     * build returns null and only a warning is logged; with one point, or shapes that collapse to
     * one, the camera zooms to it at level 10.
     */
    public synchronized DeferredMapFragment zoomToFit(final int padding, final boolean animate)
    {
        if (isMapReady)
        {
            if (boundsBuilder != null)
            {
                LatLngBounds bounds = boundsBuilder.build();

                if (bounds == null)
                {
                    Log.w("DeferredMapFragment", "Cannot zoom with no points on map!");
                }
                else
                {
                    /* If south-west and north-east are the same, we zoom to a point as we can't build bounds */
                    if (bounds.southwest.equals(bounds.northeast))
                    {
                        zoomTo(bounds.southwest, 10f, animate);
                    }
                    else
                    {
                        // padding is in dp, e.g. 24 dp at density 1.5 gives 36 px of space around
                        // the fitted bounds.
                        int paddingInPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources().getDisplayMetrics());
                        final CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, paddingInPx);

                        if (animate)
                        {
                            map.animateCamera(update);
                        }
                        else
                        {
                            map.moveCamera(update);
                        }
                    }
                }
            }
        }
        else
        {
            pendingOperations.add(new Runnable()
            {
                @Override
                public void run()
                {
                    zoomToFit(padding, animate);
                }
            });
        }

        return this;
    }

    public synchronized DeferredMapFragment zoomTo(Location location, float zoomLevel)
    {
        return zoomTo(new LatLng(location.getLatitude(), location.getLongitude()), zoomLevel);
    }

    public DeferredMapFragment zoomTo(LatLng location, float zoomLevel)
    {
        return zoomTo(location, zoomLevel, true);
    }

    public synchronized DeferredMapFragment zoomTo(final LatLng location, final float zoomLevel, final boolean animate)
    {
        if (isMapReady)
        {
            // The null check happens only when applying, so a null location is still queued while
            // the map is not ready and is dropped at replay.
            if (location == null)
            {
                return this;
            }

            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.latitude, location.longitude), zoomLevel);

            if (animate)
            {
                map.animateCamera(update);
            }
            else
            {
                map.moveCamera(update);
            }
        }
        else
        {
            pendingOperations.add(new Runnable()
            {
                @Override
                public void run()
                {
                    zoomTo(location, zoomLevel, animate);
                }
            });
        }

        return this;
    }

    public DeferredMapFragment addMarker(final MarkerOptions options)
    {
        return addMarker(options, null);
    }

    /**
     * Null options are dropped even before the map is ready. When ready, the marker is drawn, its
     * tag recorded and its position added to the bounds; the one-argument overload stores a null
     * tag.
     */
    public synchronized DeferredMapFragment addMarker(final MarkerOptions options, final Object tag)
    {
        if (options == null)
        {
            return this;
        }

        if (isMapReady)
        {
            Marker marker = map.addMarker(options);
            markerTagMap.put(marker, tag);
            boundsBuilder.include(options);
        }
        else
        {
            pendingOperations.add(new Runnable()
            {
                @Override
                public void run()
                {
                    addMarker(options, tag);
                }
            });
        }

        return this;
    }

    /**
     * Returns null both for a marker this fragment did not add and for one added without a tag.
     */
    public Object getMarkerTag(Marker marker)
    {
        if(markerTagMap.containsKey(marker))
        {
            return markerTagMap.get(marker);
        }

        return null;
    }

    /**
     * The circle adds its four compass-point extremes to the bounds, so zoomToFit keeps the whole
     * circle in view.
     */
    public synchronized DeferredMapFragment addCircle(final CircleOptions circle)
    {
        if (circle == null)
        {
            return this;
        }

        if (isMapReady)
        {
            map.addCircle(circle);
            boundsBuilder.include(circle);
        }
        else
        {
            pendingOperations.add(new Runnable()
            {
                @Override
                public void run()
                {
                    addCircle(circle);
                }
            });
        }

        return this;
    }

    /**
     * Every vertex of the polygon is added to the bounds.
     */
    public synchronized DeferredMapFragment addPolygon(final PolygonOptions polygon)
    {
        if (polygon == null)
        {
            return this;
        }

        if (isMapReady)
        {
            map.addPolygon(polygon);
            boundsBuilder.include(polygon);
        }
        else
        {
            pendingOperations.add(new Runnable()
            {
                @Override
                public void run()
                {
                    addPolygon(polygon);
                }
            });
        }

        return this;
    }

    /**
     * Drawn but not added to the bounds, so zoomToFit does not frame polylines.
     */
    public synchronized DeferredMapFragment addPolyline(final PolylineOptions polyline)
    {
        if (polyline == null)
        {
            return this;
        }

        if (isMapReady)
        {
            map.addPolyline(polyline);
        }
        else
        {
            pendingOperations.add(new Runnable()
            {
                @Override
                public void run()
                {
                    addPolyline(polyline);
                }
            });
        }

        return this;
    }

    /**
     * Like polylines, tile overlays are drawn without affecting the bounds.
     */
    public synchronized DeferredMapFragment addTileOverlay(final TileOverlayOptions tileOverlay)
    {
        if (tileOverlay == null){return this;}
        if(isMapReady)
        {
            map.addTileOverlay(tileOverlay);
        }
        else
        {
            pendingOperations.add(new Runnable()
            {
                @Override
                public void run()
                {
                    addTileOverlay(tileOverlay);
                }
            });
        }
        return this;
    }

    public boolean isMapReady()
    {
        return isMapReady;
    }

    /**
     * Called from onMapReady: first the regular queue, then the runAfter queue.
     */
    private void executePendingOperations()
    {
        if (pendingOperations != null && pendingOperations.size() > 0)
        {
            // The count is taken before the loop, so it pops exactly the operations queued at that
            // moment; anything appended while they run stays queued.
            int operationCount = pendingOperations.size();

            while (operationCount-- > 0)
            {
                pendingOperations.pop().run();
            }
        }

        // Actions queued with runAfter run once the rest have.
        while (!extraPendingOperations.isEmpty())
        {
            extraPendingOperations.pop().run();
        }
    }

    /**
     * Attaches the paint to the view's hardware layer by API level: 17 and above set the layer
     * paint directly, 14 and 15 pass it with the layer type and then redraw, 16 sets a hardware
     * layer by reflection with no paint, and older versions are left alone.
     */
    private void styleMap()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            getView().setLayerPaint(paint);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
            View parent = (View)getView().getParent();

            if (parent != null)
            {
                // postInvalidate requests the redraw from any thread, limited to this view's
                // rectangle in the parent's coordinates.
                parent.postInvalidate(getView().getLeft(), getView().getTop(), getView().getRight(), getView().getBottom());
            }
        }
        else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN)
        {
            try
            {
                // Any reflection failure is ignored and leaves the layer as it was.
                Method method = View.class.getMethod("setLayerType", Integer.TYPE, Paint.class);
                method.invoke(getView(), View.LAYER_TYPE_HARDWARE, null);
            }
            catch (Exception ignored){}
        }
    }

    /**
     * Walks the whole view tree depth first; only SurfaceView leaves change, and every other view
     * keeps its background.
     */
    private void setMapTransparent(ViewGroup group)
    {
        final int childCount = group.getChildCount();

        for (int i = 0; i < childCount; i ++)
        {
            final View child = group.getChildAt(i);

            if (child instanceof ViewGroup)
            {
                setMapTransparent((ViewGroup) child);
            }
            else if (child instanceof SurfaceView)
            {
                child.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
