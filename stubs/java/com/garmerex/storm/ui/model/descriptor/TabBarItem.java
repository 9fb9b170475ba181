// Stands in for the storm framework: the title and image of a tab.
package com.garmerex.storm.ui.model.descriptor;

import com.garmerex.storm.ui.model.property.ImageProperty;
import com.garmerex.storm.ui.model.property.TextProperty;

import java.util.ArrayList;

import lombok.Getter;

@Getter
public class TabBarItem
{
	protected TextProperty title;
	protected ArrayList<ImageProperty> image;
}
