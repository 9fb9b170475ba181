/*
 * Event record whose className is written as "class" with value "Event". Its config map starts
 * empty, so a no-arg instance never has null config; the all-args constructor replaces it.
 */
package com.garmerex.alerts.data;

import com.garmerex.alerts.data.config.Config;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
public class Event {
	@SerializedName("class")
	private final String className = "Event";

	protected int id;
	protected LocaleString name;
	protected Map<String, Config> config = new HashMap<>();
}
