// Stands in for the storm framework: a row that plays the video its link leads to.
package com.garmerex.storm.ui.view.holder.list;

import android.graphics.Typeface;
import android.view.ViewGroup;

import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class VideoListItemViewHolder extends ListItemViewHolder
{
	public VideoListItemViewHolder(ViewGroup parent)
	{
		super(parent, 16, Typeface.BOLD);
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public VideoListItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new VideoListItemViewHolder(parent);
		}
	}
}
