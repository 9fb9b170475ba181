/*
 * A user record tagged "class": "User" for Gson, holding the user's devices and monitored
 * locations; id starts empty.
 */
package com.garmerex.alerts.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.Accessors;

@Data @Accessors(chain = true) @NoArgsConstructor
public class User {

    @SerializedName("class")
    private final String className = "User";

    protected String id = "";
    @NonNull protected List<Device> devices = new ArrayList<>();
    @NonNull protected List<MonitoredLocation> locations = new ArrayList<>();

    public User(String id, @NonNull List<Device> devices, @NonNull List<MonitoredLocation> locations) {
        this.id = id;
        this.devices = devices;
        this.locations = locations;
    }

}
