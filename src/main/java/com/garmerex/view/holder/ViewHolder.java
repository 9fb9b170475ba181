/*
 * Generic RecyclerView holder base: subclasses bind an item of type T in populateView, and click
 * listeners attach to the whole item view.
 */
package com.garmerex.view.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewHolder<T> extends RecyclerView.ViewHolder
{
	public ViewHolder(View itemView)
	{
		super(itemView);
	}

	public abstract void populateView(T item);

	public void setOnClickListener(View.OnClickListener listener)
	{
		itemView.setOnClickListener(listener);
	}
}
