package com.garmerex.lib.helper;

import com.garmerex.geojson.GeoJson;
import com.google.gson.GsonBuilder;

public class AlertHelper
{
	/**
	 * Creates a gson builder with the GeoJson adapters registered so it can be used elsewhere
	 */
	public static GsonBuilder createAlertDeserialisationBuilder()
	{
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Register the adapters before the caller calls create(), or geometry fields won't use
		// them.
		GeoJson.registerAdapters(gsonBuilder);

		return gsonBuilder;
	}

}
