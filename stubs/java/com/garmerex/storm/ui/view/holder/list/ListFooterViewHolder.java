// Stands in for the storm framework: a list's footer row.
package com.garmerex.storm.ui.view.holder.list;

import android.graphics.Typeface;
import android.view.ViewGroup;

import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class ListFooterViewHolder extends ListItemViewHolder
{
	public ListFooterViewHolder(ViewGroup parent)
	{
		super(parent, 12, Typeface.ITALIC);
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public ListFooterViewHolder createViewHolder(ViewGroup parent)
		{
			return new ListFooterViewHolder(parent);
		}
	}
}
