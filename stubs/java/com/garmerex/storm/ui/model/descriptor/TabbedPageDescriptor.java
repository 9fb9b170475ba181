// Stands in for the storm framework: a page of a tab collection, with its tab bar item.
package com.garmerex.storm.ui.model.descriptor;

import lombok.Getter;

@Getter
public class TabbedPageDescriptor extends PageDescriptor
{
	protected TabBarItem tabBarItem;
}
