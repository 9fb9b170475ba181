/*
 * Holds a configuration property's default value, which Gson reads from and writes to the JSON key
 * "default".
 */
package com.garmerex.alerts.data.config;

import com.google.gson.annotations.SerializedName;

public class BaseConfigProperty
{
    @SerializedName("default")
    protected Object def;

    public Object getDefault()
    {
        return def;
    }

    public void setDefault(Object def)
    {
        this.def = def;
    }
}
