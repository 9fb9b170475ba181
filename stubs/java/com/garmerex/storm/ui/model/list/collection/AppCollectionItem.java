// Stands in for the storm framework: a cell showing a partner app (its identifier, icon and overlay text).
package com.garmerex.storm.ui.model.list.collection;

import com.garmerex.storm.ui.model.property.ImageProperty;
import com.garmerex.storm.ui.model.property.TextProperty;

import java.util.ArrayList;

import lombok.Getter;

@Getter
public class AppCollectionItem extends CollectionItem
{
	protected String identifier;
	protected ArrayList<ImageProperty> icon;
	protected TextProperty overlay;
}
