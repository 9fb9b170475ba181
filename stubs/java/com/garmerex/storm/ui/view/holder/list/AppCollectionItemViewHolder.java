// Stands in for the storm framework: a partner app cell (icon and overlay text).
package com.garmerex.storm.ui.view.holder.list;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garmerex.storm.ui.model.list.collection.AppCollectionItem;
import com.garmerex.storm.ui.view.ImageView;
import com.garmerex.storm.ui.view.TextView;
import com.garmerex.storm.ui.view.holder.ViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class AppCollectionItemViewHolder extends ViewHolder<AppCollectionItem>
{
	private final ImageView icon;
	private final TextView overlay;

	public AppCollectionItemViewHolder(LinearLayout itemView)
	{
		super(itemView);
		itemView.setOrientation(LinearLayout.VERTICAL);
		icon = new ImageView(itemView.getContext());
		overlay = new TextView(itemView.getContext());
		itemView.addView(icon, new LinearLayout.LayoutParams(160, 160));
		itemView.addView(overlay);
	}

	@Override
	public void populateView(AppCollectionItem item)
	{
		icon.populate(item.getIcon());
		overlay.populate(item.getOverlay());
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public AppCollectionItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new AppCollectionItemViewHolder(new LinearLayout(parent.getContext()));
		}
	}
}
