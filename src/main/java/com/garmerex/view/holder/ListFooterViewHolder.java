/*
 * Placeholder holder for a list footer, whose bound string is ignored.
 */
package com.garmerex.view.holder;

import android.view.View;

public class ListFooterViewHolder extends ViewHolder<String>
{
    public ListFooterViewHolder(View itemView)
    {
        super(itemView);
    }

    /**
     * Nothing to bind; the footer view is shown as inflated.
     */
    @Override
    public void populateView(String item)
    {
    }
}
