/*
 * Holds one watched location as a Gson-serializable record tagged "class": "Location"; Lombok adds
 * chainable setters that return this and reject a null region, options or settings.
 */
package com.garmerex.alerts.model;

import com.garmerex.geojson.GeoJsonObject;
import com.google.gson.annotations.SerializedName;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.Accessors;

@Data @Accessors(chain = true) @NoArgsConstructor
public class MonitoredLocation {

    /**
     * Final with an initializer, so Lombok generates no setter and every instance carries the same
     * tag.
     */
    @SerializedName("class")
    private final String className = "Location";

    /**
     * A fresh random 64-bit value written in base 36, so it starts with '-' when negative; the
     * full constructor replaces it.
     */
    protected String identifier = Long.toString(new SecureRandom().nextLong(), 36);
    protected String name = "";
    protected String address = "";
    @NonNull protected GeoJsonObject region;
    @NonNull protected MonitoredLocationOption options = new MonitoredLocationOption();
    @NonNull protected List<MonitoredLocationSetting> settings = new ArrayList<>();

    public MonitoredLocation(String identifier, String name, String address, @NonNull GeoJsonObject region, @NonNull MonitoredLocationOption options, @NonNull List<MonitoredLocationSetting> settings) {
        this.identifier = identifier;
        this.name = name;
        this.address = address;
        this.region = region;
        this.options = options;
        this.settings = settings;
    }
}
