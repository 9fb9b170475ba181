// Stands in for the storm framework: a thin line between rows.
package com.garmerex.storm.ui.view.holder.list;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.storm.ui.model.list.Divider;
import com.garmerex.storm.ui.view.holder.ViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class DividerViewHolder extends ViewHolder<Divider>
{
	public DividerViewHolder(View itemView)
	{
		super(itemView);
	}

	@Override
	public void populateView(Divider model)
	{
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public DividerViewHolder createViewHolder(ViewGroup parent)
		{
			View line = new View(parent.getContext());
			line.setBackgroundColor(Color.LTGRAY);
			line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
			return new DividerViewHolder(line);
		}
	}
}
