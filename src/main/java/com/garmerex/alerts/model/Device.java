/*
 * Lombok data holder for a device record, with chained setters and Gson field names.
 */
package com.garmerex.alerts.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class Device
{
    /**
     * Gson writes this field under the JSON key "class". Because it is final and initialised,
     * Lombok creates no setter for it and leaves it out of the all-args constructor.
     */
    @SerializedName("class") @Getter private final String className = "Device";

    @Getter protected final String idiom = "android";
    protected String name;
    protected String identifier;
    protected String token;
    protected String system;
    protected String storm_id;
}
