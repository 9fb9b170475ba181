// Stands in for the storm framework: a row that plays the video of its link.
package com.garmerex.storm.ui.model.list;

public class VideoListItem extends ListItem
{
}
