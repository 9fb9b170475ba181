// Stands in for the storm framework: a row of cells.
package com.garmerex.storm.ui.model.list.collection;

import com.garmerex.storm.ui.model.list.ListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Getter;

public class CollectionListItem extends ListItem
{
	@Getter
	protected List<CollectionItem> cells = new ArrayList<>();

	public void setCells(Collection<CollectionItem> cells)
	{
		this.cells = new ArrayList<>(cells);
	}
}
