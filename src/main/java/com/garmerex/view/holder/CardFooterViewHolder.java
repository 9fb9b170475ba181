/*
 * Holder for the list footer card: it inflates the footer layout and has nothing to bind.
 */
package com.garmerex.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.hzd.R;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;
import com.garmerex.view.CardFooter;

public class CardFooterViewHolder extends com.garmerex.storm.ui.view.holder.ViewHolder<CardFooter>
{
    public CardFooterViewHolder(View itemView)
    {
        super(itemView);
    }

    /**
     * The footer layout is static, so there is nothing to bind.
     */
    @Override
    public void populateView(CardFooter item)
    {
    }

    /**
     * The view is inflated with attachToRoot false so the RecyclerView can attach it itself.
     */
    public static class Factory extends ViewHolderFactory
    {
        @Override
        public CardFooterViewHolder createViewHolder(ViewGroup parent)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_footer, parent, false);

            return new CardFooterViewHolder(view);
        }
    }
}
