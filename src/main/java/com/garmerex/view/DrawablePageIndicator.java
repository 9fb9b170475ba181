/*
 * Row of images, one per adapter page, that marks the selected page of a ViewPager once it is
 * registered as the pager's page change listener. The constructor adds one ImageView per page to
 * the container. The views have no image until onPageSelected gives each one the selected or
 * unselected resource.
 */
package com.garmerex.view;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class DrawablePageIndicator implements ViewPager.OnPageChangeListener
{
    private ImageView[] imageViews;
    private PagerAdapter adapter;
    private int selectedResourceId, unselectedResourceId;

    public DrawablePageIndicator(ViewGroup container, PagerAdapter adapter, int selectedResourceId, int unselectedResourceId)
    {
        this.adapter = adapter;
        this.selectedResourceId = selectedResourceId;
        this.unselectedResourceId = unselectedResourceId;

        // Sized from the adapter count at construction. onPageSelected reads the count again, so
        // the page count must not grow beyond this size.
        imageViews = new ImageView[adapter.getCount()];
        for(int i = 0; i < adapter.getCount(); i++)
        {
            imageViews[i] = new ImageView(container.getContext());
            // Padding is in raw pixels, 14 on each side.
            imageViews[i].setPadding(14, 0, 14, 0);
            container.addView(imageViews[i]);
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position)
    {
        // Exactly one image, the one at position, gets the selected resource, and all the others
        // are reset to unselected.
        for(int i = 0; i < adapter.getCount(); i++)
        {
            imageViews[i].setImageResource(i == position ? selectedResourceId : unselectedResourceId);
        }
    }
}
