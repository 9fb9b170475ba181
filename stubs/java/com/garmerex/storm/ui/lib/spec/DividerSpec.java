// Stands in for the storm framework: decides which item, if any, follows each model of a list.
package com.garmerex.storm.ui.lib.spec;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.list.ListItem;

import java.util.List;

public interface DividerSpec
{
	ListItem shouldAddDivider(int modelIndex, List<Model> models);
}
