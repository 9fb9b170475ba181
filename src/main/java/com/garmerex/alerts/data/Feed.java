/*
 * Feed record whose className is written as "class" with value "Feed". Unlike Category and Event,
 * its name is a plain String, and it adds a code and a list of language strings.
 */
package com.garmerex.alerts.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
public class Feed {
	@SerializedName("class")
	private final String className = "Feed";

	protected int id;
	protected String name;
	protected String code;
	protected List<Integer> events;
	protected List<String> languages;
}
