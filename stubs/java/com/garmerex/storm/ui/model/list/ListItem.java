// Stands in for the storm framework: a list row with a title, a description and an optional link.
package com.garmerex.storm.ui.model.list;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.property.LinkProperty;
import com.garmerex.storm.ui.model.property.TextProperty;

import lombok.Getter;

@Getter
public class ListItem extends Model
{
	protected TextProperty title;
	protected TextProperty description;
	protected LinkProperty link;
}
