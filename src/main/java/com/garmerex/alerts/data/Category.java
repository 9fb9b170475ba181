/*
 * Category record in a Gson model, with Lombok generating chained accessors and constructors. The
 * final initialized className is written as "class" with value "Category"; Lombok gives it no
 * setter and leaves it out of the all-args constructor.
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
public class Category {
	@SerializedName("class")
	private final String className = "Category";

	protected int id;
	protected LocaleString name;
	protected List<Integer> events;
}
