// Stands in for the storm framework: a row with a title and a description that follows its link when tapped.
package com.garmerex.storm.ui.view.holder.list;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.EventHook;
import com.garmerex.storm.ui.model.list.ListItem;
import com.garmerex.storm.ui.view.TextView;
import com.garmerex.storm.ui.view.holder.ViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class ListItemViewHolder extends ViewHolder<ListItem> implements View.OnClickListener
{
	protected final TextView title;
	protected final TextView description;
	protected ListItem item;

	public ListItemViewHolder(ViewGroup parent, float titleSize, int titleStyle)
	{
		super(new LinearLayout(parent.getContext()));
		LinearLayout layout = (LinearLayout)itemView;
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setPadding(32, 24, 32, 24);
		title = new TextView(parent.getContext());
		title.setTextSize(titleSize);
		title.setTypeface(null, titleStyle);
		description = new TextView(parent.getContext());
		layout.addView(title);
		layout.addView(description);
		layout.setOnClickListener(this);
	}

	@Override
	public void populateView(ListItem item)
	{
		this.item = item;
		title.populate(item.getTitle());
		description.populate(item.getDescription());
		itemView.setClickable(item.getLink() != null);
	}

	/**
	 * The hooks hear of the link, then the link handler follows it.
	 */
	@Override
	public void onClick(View view)
	{
		if (item == null || item.getLink() == null)
		{
			return;
		}

		for (EventHook hook : UiSettings.getInstance().getEventHooks())
		{
			hook.onViewLinkedClicked(view, item, item.getLink());
		}
		UiSettings.getInstance().getLinkHandler().handleLink(view.getContext(), item.getLink());
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public ListItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new ListItemViewHolder(parent, 16, Typeface.NORMAL);
		}
	}
}
