// Stands in for the storm framework: a list's header row.
package com.garmerex.storm.ui.view.holder.list;

import android.graphics.Typeface;
import android.view.ViewGroup;

import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class ListHeaderViewHolder extends ListItemViewHolder
{
	public ListHeaderViewHolder(ViewGroup parent)
	{
		super(parent, 20, Typeface.BOLD);
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public ListHeaderViewHolder createViewHolder(ViewGroup parent)
		{
			return new ListHeaderViewHolder(parent);
		}
	}
}
