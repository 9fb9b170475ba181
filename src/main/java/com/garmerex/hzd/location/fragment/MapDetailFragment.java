/*
 * Draws on an embedded Google map whatever object the host passes in: monitored locations, alerts,
 * or a raw GeoJSON shape. The object and its class name come in as fragment arguments and are
 * carried across recreation through the saved state bundle. Once the child map is ready and laid
 * out, setPopulate uses the class to pick how the payload is decoded, mostly from Kryo bytes, and
 * which draw routine runs. Locations get a centre marker plus their region, and alerts get a
 * severity‑coloured region plus a titled marker with a zoom. An unrecognised payload shows a toast
 * and finishes the host activity.
 */
package com.garmerex.hzd.location.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.data.Event;
import com.garmerex.alerts.model.Alert;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.Point;
import com.garmerex.hzd.R;
import com.garmerex.hzd.feed.helper.MetOfficeHelper;
import com.garmerex.lib.AnnotationColor;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.helper.ShapeHelper;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.manager.MetaManager;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.lib.util.AlertUtils;
import com.garmerex.maps.util.GeoJsonMapUtils;
import com.garmerex.maps.util.MapUtils;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A map view of current {@link com.garmerex.alerts.model.MonitoredLocation}
 */
public class MapDetailFragment extends Fragment
{
    /* Constants */
    public static final String EXTRA_OBJECT = "extra";
    /**
     * Holds a fully qualified class name that is resolved with Class.forName and then chooses the
     * branch taken in setPopulate.
     */
    public static final String EXTRA_CLASS = "extra_class";

    /* Map */
    private SupportMapFragment map;

    /**
     * For the location, list and alert branches this must be a byte array for Kryo. Only the
     * GeoJSON branch uses the object as it stands.
     */
    private Object extra;

    /**
     * Stays null when the class name can't be resolved, and then setPopulate draws nothing.
     */
    private Class extraClass;


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /* the root layout */
        View rootView = inflater.inflate(R.layout.map_view, container, false);

        // Arguments are read only on first creation. On recreation the values written by
        // onSaveInstanceState are used instead.
        if(savedInstanceState == null)
        {
            /* Get data */
            if(getArguments() != null)
            {
                extra = getArguments().get(EXTRA_OBJECT);

                try
                {
                    // A missing name gives an empty string, so Class.forName throws, the catch
                    // swallows it and extraClass stays null.
                    String clazz = getArguments().getString(EXTRA_CLASS, "");

                    extraClass = Class.forName(clazz);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            extra = savedInstanceState.get("current_settings");
            // Class implements Serializable, so the resolved class is restored directly rather
            // than being looked up by name again.
            extraClass = (Class)savedInstanceState.getSerializable("current_class");
        }

        LocalisationHelper.localise(rootView);

        return rootView;
    }

    @Override
    public void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Read back in onCreateView when the fragment is recreated, e.g. after rotation
        outState.putSerializable("current_settings", (Serializable)extra);
        outState.putSerializable("current_class", extraClass);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // A new map fragment is made on each activity creation and replaces whatever is in
        // R.id.map, so earlier drawings are not kept.
        map = new SupportMapFragment();
        getFragmentManager().beginTransaction().replace(R.id.map, map).commit();
        waitForMapAndPopulate();
    }

    private void waitForMapAndPopulate ()
    {
        map.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady (GoogleMap googleMap)
            {
                // The callback can arrive after the host activity has started finishing or the
                // fragment has left it, and then nothing is drawn.
                if(getActivity() == null || getActivity().isFinishing())
                {
                    return; //Bail, we've gone
                }

                // A zero right edge means the map view has not been laid out yet. The map is
                // requested again until it has width, and clear() stops a repeat pass from drawing
                // twice.
                if(map.getView().getRight() > 0)
                {
                    googleMap.clear();
                    setPopulate(googleMap, extra);
                }
                else
                {
                    waitForMapAndPopulate();
                }
            }
        });
    }

    /**
     * Determines what needs to be populated onto the map
     *
     * @param map   Google map to add elements to
     * @param extra Object to add to map
     */
    private void setPopulate (GoogleMap map, Object extra)
    {
        if(extraClass == null)
        {
            return;
        }

        /* Based on the type of extra passed be populated */
        if(MonitoredLocation.class.isAssignableFrom(extraClass))
        {
            // Bytes are decoded into the exact class named in the arguments. A null result draws
            // nothing.
            MonitoredLocation location = (MonitoredLocation) KryoManager.getInstance().fromBytes((byte[]) extra, extraClass);

            if(location != null)
            {
                populateLocationMap(map, location);
            }
        }
        else if(List.class.isAssignableFrom(extraClass))
        {
            // Any List is decoded as an ArrayList, and the type of its first element decides what
            // is drawn. An empty list draws nothing.
            ArrayList extraList = KryoManager.getInstance().fromBytes((byte[]) extra, ArrayList.class);

            if(extraList != null && !extraList.isEmpty())
            {
                // Elements are not checked beyond the first, so a list that starts with a location
                // is drawn wholly as locations.
                if(MonitoredLocation.class.isAssignableFrom(extraList.get(0).getClass()))
                {
                    populateLocationMap(map, (List<MonitoredLocation>) extraList);
                }
                else if(Alert.class.isAssignableFrom(extraList.get(0).getClass()))
                {
                    // For an alert list, every location of the current user is drawn first and the
                    // alerts are then layered on top.
                    populateLocationMap(map, UserManager.getInstance().getUser().getLocations());
                    populateAlerts(map, (List<Alert>) extraList);
                }
            }
        }
        else if(Alert.class.isAssignableFrom(extraClass))
        {
            Alert alert = (Alert) KryoManager.getInstance().fromBytes((byte[]) extra, extraClass);

            if(alert != null)
            {
                if(alert.getLocation() != null)
                {
                    // The alert's location identifier is mapped back to a stored monitored
                    // location. If none is found, only the alert itself is drawn.
                    MonitoredLocation parent = MonitoredLocationHelper.getMonitoredLocation(alert.getLocation().getIdentifier());

                    if(parent != null)
                    {
                        populateLocationMap(map, parent);
                    }
                }

                populateAlert(map, alert);
            }
        }
        else if(extra instanceof GeoJsonObject)
        {
            populateGeoJsonObjectMap(map, (GeoJsonObject) extra);
        }
        else
        {
            // This is reached by any class outside the three handled ones whose extra is also not
            // a GeoJsonObject.
            Toast.makeText(getActivity(), "Error while loading the map", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    private void populateAlerts (GoogleMap map, List<Alert> alerts)
    {
        for(Alert alert : alerts)
        {
            populateAlert(map, alert);
        }
    }

    private void populateAlert (GoogleMap map, Alert alert)
    {
        // The event name becomes the marker title. An unknown event id gives an empty title rather
        // than failing.
        Event event = AlertSettings.getInstance().getEventManager().getEventForId(alert.getEvent());
        String name = (event != null)
                ? LocalisationHelper.localise(event.getName().getValue())
                : "";

        GeoJsonObject shape;
        if(alert.getRegion() != null)
        {
            shape = alert.getRegion();

            /* Met office shapes need to be smoothed before being added */
            if(MetaManager.MET_OFFICE_FEED.equalsIgnoreCase(alert.getFeed()))
            {
                // The feed is matched case‑insensitively, and only that feed's region is smoothed
                // before it is drawn in the severity colour.
                shape = MetOfficeHelper.smooth(shape);
            }

            GeoJsonMapUtils.addToMap(map, shape, AlertUtils.getSeverityColour(alert));
        }

        if(alert.getMarker() != null)
        {
            // The marker is cast to Point before its centre is calculated, and a null centre skips
            // both the marker and the zoom.
            LngLatAlt centrePoint = ShapeHelper.calculateCentrePoint((Point) alert.getMarker());
            if(centrePoint != null)
            {
                Marker marker = GeoJsonMapUtils.addPointToMap(map, new Point(centrePoint.getLongitude(), centrePoint.getLatitude()),
                        AnnotationColor.ALERT.getHue());

                marker.setTitle(name);
                marker.setSnippet(alert.getDescription());

                // Each alert zooms to level 13 on its marker, so with a list the camera ends on
                // the last alert that has a marker.
                MapUtils.zoomToLocation(map, new LatLng(centrePoint.getLatitude(), centrePoint.getLongitude()), 13.0f, true);
            }
        }
    }

    private void populateLocationMap (GoogleMap map, List<MonitoredLocation> locations)
    {
        for(MonitoredLocation location : locations)
        {
            // Each location is drawn independently through the single-location overload.
            populateLocationMap(map, location);
        }
    }

    private void populateLocationMap (GoogleMap map, MonitoredLocation location)
    {
        LngLatAlt centrePoint = ShapeHelper.calculateCentrePoint(location.getRegion());

        // Without a centre point neither the marker nor the region is drawn, even if the region
        // exists.
        if(centrePoint != null)
        {
            /* Configure colours */
            AnnotationColor color = AnnotationColor.MONITORED_LOCATION;

            // Tracked locations use the user-location colour. The marker takes the hue form and
            // the region takes the colour form of the same annotation.
            if(location.getOptions().isTracked())
            {
                color = AnnotationColor.USER_LOCATION;
            }

            GeoJsonMapUtils.addPointToMap(map, new Point(centrePoint.getLongitude(), centrePoint.getLatitude()),
                    color.getHue()).setTitle(location.getName());

            GeoJsonMapUtils.addToMap(map, location.getRegion(), color.getColor());
        }
    }

    private void populateGeoJsonObjectMap (GoogleMap map, GeoJsonObject extra)
    {
        // The shape is drawn in the default colour, with no marker and no camera move.
        GeoJsonMapUtils.addToMap(map, extra, AnnotationColor.DEFAULT.getColor());
    }
}
