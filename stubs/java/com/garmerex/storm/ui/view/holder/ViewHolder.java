// Stands in for the storm framework: a list row view that shows one model.
package com.garmerex.storm.ui.view.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewHolder<T> extends RecyclerView.ViewHolder
{
	public ViewHolder(View itemView)
	{
		super(itemView);
	}

	public abstract void populateView(T model);
}
