/*
 * Exposes getters only; whitelist and blacklist start as empty lists, while name and region start
 * null.
 */
package com.garmerex.alerts.data;

import com.garmerex.geojson.GeoJsonObject;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class Zone {
	protected LocaleString name;
	protected List<Integer> whitelist = new ArrayList<>();
	protected List<Integer> blacklist = new ArrayList<>();

	protected GeoJsonObject region;
}
