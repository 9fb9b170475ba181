// Stands in for the storm framework: a partner app, its Android package and its name by country.
package com.garmerex.storm.content.model;

import java.util.Map;

import lombok.Getter;

@Getter
public class StormApp
{
	private String packageName;
	private Map<String, String> name;
}
