/*
 * Draws a divider drawable between the items of a RecyclerView laid out by a LinearLayoutManager.
 * getItemOffsets reserves a gap before every item except the first. The gap is the drawable's
 * intrinsic height in vertical lists and its intrinsic width in horizontal ones. onDrawOver then
 * paints the drawable into those gaps. Both methods call getOrientation, which throws for any
 * other layout manager. A null drawable turns off both the offsets and the drawing.
 */
package com.garmerex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    /**
     * May be null when the theme defines no listDivider, in which case this decoration adds no
     * gaps and draws nothing.
     */
    private Drawable mDivider;

    /**
     * Reads the theme's android:listDivider drawable, and the drawable must be read before recycle
     * releases the TypedArray.
     */
    public DividerItemDecoration(Context context, AttributeSet attrs)
    {
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.listDivider });
        mDivider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    public DividerItemDecoration(Drawable divider)
    {
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        super.getItemOffsets(outRect, view, parent, state);

        if (mDivider == null)
        {
            return;
        }
        // Position 0, and the -1 reported for views without a position, get no gap, so no divider
        // appears above the first item.
        if (parent.getChildPosition(view) < 1)
        {
            return;
        }

        // Vertical lists put the gap above the item, and horizontal lists put it to the item's
        // left.
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL)
        {
            outRect.top = mDivider.getIntrinsicHeight();
        }
        else
        {
            outRect.left = mDivider.getIntrinsicWidth();
        }
    }

    /**
     * This runs after the children are drawn, so the divider paints over any item content that
     * overlaps the gap.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent)
    {
        if (mDivider == null)
        {
            super.onDrawOver(c, parent);
            return;
        }

        final int orientation = getOrientation(parent);

        if (orientation == LinearLayoutManager.VERTICAL)
        {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            // Skips the child at the first adapter position, as getItemOffsets does. The bar spans
            // the padded width in the gap above the child's top margin; for example, top 200,
            // margin 8 and height 2 give bounds 190 to 192.
            for (int i = 0; i < childCount; i++)
            {
                final View child = parent.getChildAt(i);
                if (parent.getChildPosition(child) < 1)
                {
                    continue;
                }
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The size is read from the drawable for each child and matches the offset that
                // getItemOffsets reserved.
                final int size = mDivider.getIntrinsicHeight();
                final int top = child.getTop() - params.topMargin - size;
                final int bottom = top + size;
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
        else
        {
            // In horizontal lists each divider spans the padded height and sits in the gap left of
            // the child's start margin.
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                final View child = parent.getChildAt(i);
                if (parent.getChildPosition(child) < 1)
                {
                    continue;
                }
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int size = mDivider.getIntrinsicWidth();
                // For example, left 300, margin 4 and width 2 give bounds 294 to 296.
                final int left = child.getLeft() - params.leftMargin - size;
                final int right = left + size;
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    /**
     * Any other layout manager, including none, raises IllegalStateException. Subclasses such as
     * GridLayoutManager pass the check.
     */
    private int getOrientation(RecyclerView parent)
    {
        if (parent.getLayoutManager() instanceof LinearLayoutManager)
        {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        }
        else
        {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }
}
