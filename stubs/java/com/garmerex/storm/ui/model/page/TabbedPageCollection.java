// Stands in for the storm framework: a collection of pages shown as tabs.
package com.garmerex.storm.ui.model.page;

import com.garmerex.storm.ui.model.descriptor.TabbedPageDescriptor;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public class TabbedPageCollection extends Page
{
	@Getter
	protected List<TabbedPageDescriptor> pages = new ArrayList<>();
}
