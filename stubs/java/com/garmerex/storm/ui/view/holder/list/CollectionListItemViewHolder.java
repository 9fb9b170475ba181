// Stands in for the storm framework: a horizontally scrolling row of cells, each shown by its registered view.
package com.garmerex.storm.ui.view.holder.list;

import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.resolver.ViewResolver;
import com.garmerex.storm.ui.model.list.collection.CollectionItem;
import com.garmerex.storm.ui.model.list.collection.CollectionListItem;
import com.garmerex.storm.ui.view.holder.ViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class CollectionListItemViewHolder extends ViewHolder<CollectionListItem>
{
	private final LinearLayout cells;

	public CollectionListItemViewHolder(HorizontalScrollView itemView)
	{
		super(itemView);
		itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		cells = new LinearLayout(itemView.getContext());
		itemView.addView(cells);
	}

	@Override
	public void populateView(CollectionListItem item)
	{
		cells.removeAllViews();
		for (CollectionItem cell : item.getCells())
		{
			ViewResolver resolver = cell.getClassName() != null ? UiSettings.getInstance().getViewResolvers().get(cell.getClassName()) : null;
			ViewHolderFactory factory = resolver != null ? resolver.resolveViewHolderFactory() : null;
			if (factory != null)
			{
				ViewHolder holder = factory.createViewHolder(cells);
				holder.populateView(cell);
				cells.addView(holder.itemView);
			}
		}
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public CollectionListItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new CollectionListItemViewHolder(new HorizontalScrollView(parent.getContext()));
		}
	}
}
