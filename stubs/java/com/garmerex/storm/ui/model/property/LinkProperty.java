// Stands in for the storm framework: a link in content, its kind named by its "class".
package com.garmerex.storm.ui.model.property;

import com.garmerex.storm.ui.model.Model;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class LinkProperty extends Model
{
	protected String id;
	protected TextProperty title;
}
