// Stands in for the storm framework: makes the row views of one model kind.
package com.garmerex.storm.ui.view.holder;

import android.view.ViewGroup;

public abstract class ViewHolderFactory
{
	public abstract ViewHolder createViewHolder(ViewGroup parent);
}
