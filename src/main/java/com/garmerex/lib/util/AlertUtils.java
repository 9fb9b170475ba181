/*
 * Presents alerts: it converts kilometre distances in text to miles, looks up severity colours
 * from feed metadata, fills description views and draws the alert with its monitored location on a
 * Google map. The distance conversion runs a regex over the text and rewrites each match through a
 * per-match converter, which leaves a match unchanged if it cannot be parsed. Colour and
 * description lookups go through MetaManager metadata and FeedManager feeds keyed by the alert's
 * feed code, falling back to black or hidden views when data is missing. The map method clears the
 * map, draws each shape that is present and zooms to bounds gathered from all of them.
 */
package com.garmerex.lib.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmerex.alerts.data.Feed;
import com.garmerex.alerts.lib.manager.FeedManager;
import com.garmerex.alerts.model.Alert;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.Point;
import com.garmerex.hzd.feed.helper.MetOfficeHelper;
import com.garmerex.lib.AnnotationColor;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.manager.MetaManager;
import com.garmerex.maps.util.GeoJsonMapBoundsBuilder;
import com.garmerex.maps.util.GeoJsonMapUtils;
import com.garmerex.maps.util.MapUtils;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlertUtils
{
    /**
     * Miles per kilometre: multiply a kilometre count by this.
     */
    private static final double KILOMETER_TO_MILE = 0.621371192;

    private static String convertKmToMile(String value)
    {
        int km;
        // Strips "km" together with any single non-digit just before it, so both "15km" and "15
        // km" reduce to "15".
        final String numbersOnly = value.replaceAll("(\\Dkm|km)", "");

        try
        {
            // parseInt rejects anything left over, such as a decimal point or a value beyond int
            // range; the match is then returned unchanged.
            km = Integer.parseInt(numbersOnly);
        }
        catch (NumberFormatException nfe)
        {
            Log.e("3SC", "Could not parse kilometers with units: " + value);
            return value;
        }

        // Example: 15 km gives 15 × 0.621371192 = 9.32, which rounds to 9 and yields "9 mi"; 5 km
        // gives 3.11, so "3 mi".
        long miles = Math.round(km * KILOMETER_TO_MILE);

        return miles + " mi";
    }

    public static String convertKmsToMiles(String source)
    {
        // A match is digits followed by "km", optionally with one non-digit between them, such as
        // a space; "within 15 km of" becomes "within 9 mi of".
        Pattern p = Pattern.compile("(\\d+?\\Dkm|\\d+?km)");
        Matcher m = p.matcher(source);
        StringBuffer converted = new StringBuffer();
        // Each find resumes after the previous match, and appendReplacement copies the text
        // between matches. quoteReplacement stops "$" or "\" in the new text from being read as
        // group references.
        while (m.find())
        {
            // Each hit is converted where it stands, so "5km" leaves the tail of a later "15km"
            // alone.
            m.appendReplacement(converted, Matcher.quoteReplacement(convertKmToMile(m.group(0))));
        }
        // Adds whatever follows the last match; with no matches, the whole source passes through
        // unchanged.
        m.appendTail(converted);

        return converted.toString();
    }

    public static String formatDescription(String source)
    {
        // Conversion runs before lower-casing, using the device's default locale, and the pattern
        // matches only lower-case "km"; "Flood within 15 km" becomes "flood within 9 mi".
        return convertKmsToMiles(source).toLowerCase(Locale.getDefault());
    }

    /**
     * Gets the colour for the alert code and severity specified in the alert.
     *
     * @param alert The alert to get the severity for.
     * @return The colour associated for the alert code and severity specified in the alert, if it could be found.
     */
    public static int getSeverityColour(@Nullable Alert alert)
    {
        // Black is returned whenever the alert, its feed code, the feed metadata or the matching
        // severity is missing.
        int colour = Color.BLACK;

        if (alert != null && alert.getFeed() != null)
        {
            MetaManager.MetaFeed metaFeed = MetaManager.getInstance().getMetaFeedForCode(alert.getFeed());
            if (metaFeed != null)
            {
                MetaManager.MetaFeed.FeedSeverity feedSeverity = metaFeed.getSeverity(alert.getSeverity());
                if (feedSeverity != null)
                {
                    colour = feedSeverity.getColour();
                }
            }
        }

        return colour;
    }

    /**
     * Populates the alert description according to the configuration of the feed
     *
     * @param alert The alert to populate the view from.
     * @param feedName the view for the feed name
     * @param severityDescription the view for the description of the severity
     * @param description the view for the alert description
     * @param severityIcon the view for the severity icon
     */
    public static void populateDescription(@NonNull Alert alert, TextView feedName, TextView severityDescription,
        TextView description, View severityIcon)
    {
        String code = alert.getFeed();

        MetaManager.MetaFeed metaFeed = null;
        Feed feed = null;
        // Metadata and feed are looked up only for a non-null code; otherwise both stay null and
        // the views that depend on them are hidden.
        if (code != null)
        {
            metaFeed = MetaManager.getInstance().getMetaFeedForCode(alert.getFeed());
            feed = FeedManager.getInstance().getFeedForCode(alert.getFeed());
        }

        if (feed != null)
        {
            String operator =  feed.getName();
            if (!TextUtils.isEmpty(operator))
            {
                feedName.setVisibility(View.VISIBLE);
                // The feed name follows a localised prefix, joined by a space.
                feedName.setText(String.format("%s %s", LocalisationHelper.localise("_FEED_ALERT_AGENCY_PREFIX"), operator));
            }
            else
            {
                feedName.setVisibility(View.GONE);
            }
        }
        else
        {
            feedName.setVisibility(View.GONE);
        }

        if (metaFeed != null)
        {
            // The severity text and icon are hidden together when the feed metadata or the alert's
            // severity entry is missing.
            MetaManager.MetaFeed.FeedSeverity severity = metaFeed.getSeverity(alert.getSeverity());
            if (severity != null)
            {
                String severityText = severity.getText();

                if (!TextUtils.isEmpty(severityText))
                {
                    severityDescription.setVisibility(View.VISIBLE);
                    severityDescription.setText(LocalisationHelper.localise(severityText));
                }
                else
                {
                    severityDescription.setVisibility(View.GONE);
                }

                int severityColour = severity.getColour();
                // A colour of -1 hides the icon. The icon's background must be a GradientDrawable,
                // or the cast fails.
                if (severityColour != -1)
                {
                    severityIcon.setVisibility(View.VISIBLE);
                    ((GradientDrawable) severityIcon.getBackground()).setColor(severityColour);
                }
                else
                {
                    severityIcon.setVisibility(View.GONE);
                }
            }
            else
            {
                severityDescription.setVisibility(View.GONE);
                severityIcon.setVisibility(View.GONE);
            }
        }
        else
        {
            severityDescription.setVisibility(View.GONE);
            severityIcon.setVisibility(View.GONE);
        }

        // Every branch sets visibility explicitly, so a view hidden for one alert is shown again
        // when it is populated for an alert that has the data.
        if (!TextUtils.isEmpty(alert.getDescription()))
        {
            description.setVisibility(View.VISIBLE);
            description.setText(alert.getDescription());
        }
        else
        {
            description.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the alert's area onto the map, where appropriate.
     * Draws the matching monitored area too to hint at alert relevance.
     */
    public static void populateMap(Context context, GoogleMap map, Alert alert)
    {
        // Clearing first removes overlays from earlier calls, so the map shows only this alert.
        map.clear();

        GeoJsonMapBoundsBuilder boundsBuilder = new GeoJsonMapBoundsBuilder();

        if (alert.getRegion() != null)
        {
            GeoJsonObject geoJsonObject = alert.getRegion();

            if (MetaManager.MET_OFFICE_FEED.equalsIgnoreCase(alert.getFeed()))
            {
                // Met Office regions are smoothed only for drawing; the bounds still include the
                // unsmoothed region.
                geoJsonObject = MetOfficeHelper.smooth(geoJsonObject);
            }

            GeoJsonMapUtils.addToMap(map, geoJsonObject, getSeverityColour(alert));
            boundsBuilder.include(alert.getRegion());
        }

        // A marker is added only for a Point; other marker geometry is ignored.
        if (alert.getMarker() instanceof Point)
        {
            LngLatAlt lngLatAlt = ((Point) alert.getMarker()).getCoordinates();
            LatLng latLng = new LatLng(lngLatAlt.getLatitude(), lngLatAlt.getLongitude());

            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.defaultMarker(AnnotationColor.ALERT.getHue()));
            options.position(latLng);
            options.title(alert.getFeed());

            map.addMarker(options);

            boundsBuilder.include(latLng);
        }

        if (alert.getLocation() != null)
        {
            // The alert's location identifier is resolved to a stored monitored location, and
            // nothing is drawn if none is found.
            MonitoredLocation monitoredLocation = MonitoredLocationHelper.getMonitoredLocation(alert.getLocation().getIdentifier());
            if (monitoredLocation != null)
            {
                GeoJsonMapUtils.addToMap(map, monitoredLocation.getRegion(), AnnotationColor.MONITORED_LOCATION.getColor());
                boundsBuilder.include(monitoredLocation.getRegion());

                // A Point region also gets a marker in the monitored-location hue, titled with the
                // location's name.
                if (monitoredLocation.getRegion() instanceof Point)
                {
                    LatLng latLng = new LatLng(((Point) monitoredLocation.getRegion()).getCoordinates().getLatitude(), ((Point) monitoredLocation.getRegion()).getCoordinates().getLongitude());

                    MarkerOptions options = new MarkerOptions();
                    options.icon(BitmapDescriptorFactory.defaultMarker(AnnotationColor.MONITORED_LOCATION.getHue()));
                    options.position(latLng);
                    options.title(monitoredLocation.getName());

                    map.addMarker(options);
                }
            }
        }

        // The bounds cover every region and marker added above, so the camera frames the alert and
        // its monitored location together.
        MapUtils.zoomToBounds(context, map, boundsBuilder.build(), 13, true);
    }
}
