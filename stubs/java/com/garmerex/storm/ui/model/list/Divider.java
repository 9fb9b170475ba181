// Stands in for the storm framework: a line between rows.
package com.garmerex.storm.ui.model.list;

public class Divider extends ListItem
{
}
