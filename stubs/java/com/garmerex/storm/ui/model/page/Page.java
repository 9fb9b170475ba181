// Stands in for the storm framework: a content page, its items in "children".
package com.garmerex.storm.ui.model.page;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.property.TextProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class Page extends Model
{
	protected String id;
	protected TextProperty title;
	protected List<Model> children = new ArrayList<>();
}
