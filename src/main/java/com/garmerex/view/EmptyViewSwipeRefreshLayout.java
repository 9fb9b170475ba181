/*
 * SwipeRefreshLayout that decides whether pull-to-refresh may start by checking a ScrollView
 * child. When that ScrollView is GONE it checks a RecyclerView child instead. Refresh is then
 * offered only when the chosen view is already at its top.
 */
package com.garmerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmerex.lib.util.ViewUtils;

public class EmptyViewSwipeRefreshLayout extends SwipeRefreshLayout
{
    public EmptyViewSwipeRefreshLayout(Context context)
    {
        super(context);
    }

    public EmptyViewSwipeRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp()
    {
        if(this.getChildCount() > 0)
        {
            View scrollView = ViewUtils.getFirstChildByInstance(this, ScrollView.class);
            if(scrollView != null && scrollView.getVisibility() == View.GONE)
            {
                // In this scenario we also have a recycler view as a child, that's the one we should care about
                scrollView = ViewUtils.getFirstChildByInstance(this, RecyclerView.class);
            }

            if(scrollView != null)
            {
                // Direction -1 asks whether the view can still scroll up, and true blocks the
                // refresh gesture.
                return ViewCompat.canScrollVertically(scrollView, -1);
            }
        }

        // With no children, or with neither view found, the layout's default check applies.
        return super.canChildScrollUp();
    }
}
