/*
 * One per-event setting of a location, serialized with the fixed "class" tag "Setting" and holding
 * free-form values plus a list of feeds.
 */
package com.garmerex.alerts.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data @Accessors(chain = true) @NoArgsConstructor
public class MonitoredLocationSetting {

    @SerializedName("class")
    private final String className = "Setting";

    protected int event = -1;
    protected Map<String, Object> settings = new HashMap<>();
    protected List<LocationSettingFeed> feeds = new ArrayList<>();

    public MonitoredLocationSetting(int event, Map<String, Object> settings, List<LocationSettingFeed> feeds) {
        this.event = event;
        this.settings = settings;
        this.feeds = feeds;
    }
}
