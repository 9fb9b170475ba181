// Stands in for the storm framework: holds the header and footer rows of a list.
package com.garmerex.storm.ui.model.list;

public class List
{
	public static class ListHeader extends ListItem
	{
	}

	public static class ListFooter extends ListItem
	{
	}
}
