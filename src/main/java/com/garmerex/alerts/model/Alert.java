/*
 * Lombok-generated data holder for an alert, with chained setters. The timestamps, options and
 * data fields start filled and are marked @NonNull, so the generated setters and the all-args
 * constructor reject null for them. isExpired and isActive compare the expiry and effective
 * timestamp strings with the current time.
 */
package com.garmerex.alerts.model;

import com.garmerex.alerts.data.Timestamp;
import com.garmerex.geojson.GeoJsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.Accessors;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class Alert
{
    protected String id;
    @NonNull protected Timestamp timestamps = new Timestamp();
    protected int event = 0;
    protected int category = 0;
    protected String feed;
    protected String description;
    protected double severity = -1;
    protected double certainty = -1;
    @NonNull protected AlertOption options = new AlertOption();
    protected MonitoredLocation location;
    protected GeoJsonObject region;
    protected GeoJsonObject marker;
    @NonNull protected Map<String, Object> data = new HashMap<String, Object>();

    public boolean isExpired()
    {
        //"2012-10-31T00:48:18-06:00"
        boolean expired = false;

        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
            if (getTimestamps().getExpires() != null)
            {
                // An alert counts as expired only once its expiry instant is strictly earlier than
                // now. A missing expiry, or one that fails to parse, gives false.
                expired = sdf.parse(getTimestamps().getExpires()).getTime() < System.currentTimeMillis();
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return expired;
    }

    public boolean isActive()
    {
        //"2012-10-31T00:48:18-06:00"
        boolean active = false;

        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
            if (getTimestamps().getEffective() != null)
            {
                // The result depends only on the effective time having passed, not on expiry. A
                // missing or unparseable effective time gives false.
                active = sdf.parse(getTimestamps().getEffective()).getTime() < System.currentTimeMillis();
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return active;
    }
}
