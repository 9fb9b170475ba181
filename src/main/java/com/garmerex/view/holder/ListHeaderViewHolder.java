/*
 * Holder for a list header that shows the bound string as its title.
 */
package com.garmerex.view.holder;

import android.view.View;
import android.widget.TextView;

import com.garmerex.hzd.R;

public class ListHeaderViewHolder extends ViewHolder<String>
{
    private TextView mTitle;

    public ListHeaderViewHolder(View itemView)
    {
        super(itemView);

        // The title view is looked up once, by the header id, in the constructor.
        mTitle = (TextView)itemView.findViewById(R.id.header);
    }

    @Override
    public void populateView(String item)
    {
        mTitle.setText(item);
    }
}
