/*
 * ScrollView that reports its current scroll offsets to registered listeners after each scroll
 * change. A public canScroll flag silences that callback.
 */
package com.garmerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

public class ScrollableView extends ScrollView
{
    public boolean canScroll = true;
    private ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();

    public ScrollableView(Context context)
    {
        super(context);
    }

    public ScrollableView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void addScrollListener(OnScrollListener listener)
    {
        // Listeners are kept in order and never removed, and a listener added twice is notified
        // twice.
        scrollListeners.add(listener);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // With canScroll false, neither the superclass callback nor any listener hears about this
        // change.
        if(!canScroll)
            return;

        super.onScrollChanged(l, t, oldl, oldt);

        for(OnScrollListener listener : scrollListeners)
        {
            listener.onScroll(getScrollX(), getScrollY());
        }
    }

    public interface OnScrollListener
    {
        void onScroll(int x, int y);
    }
}
