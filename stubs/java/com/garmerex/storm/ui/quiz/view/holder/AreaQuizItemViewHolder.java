// Stands in for the storm framework's quiz module: shows an area question, its picture under a grid of areas to tap.
package com.garmerex.storm.ui.quiz.view.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.storm.ui.quiz.model.quiz.AreaQuizItem;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class AreaQuizItemViewHolder extends QuizItemViewHolder<AreaQuizItem>
{
	public AreaQuizItemViewHolder(ViewGroup parent)
	{
		super(parent);
	}

	@Override
	protected void populateOptions(AreaQuizItem item)
	{
		FrameLayout frame = new FrameLayout(itemView.getContext());
		ImageView image = new ImageView(itemView.getContext());
		image.setAdjustViewBounds(true);
		ImageHelper.displayImage(image, item.getImage());
		frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout grid = new LinearLayout(itemView.getContext());
		grid.setOrientation(LinearLayout.VERTICAL);
		for (int row = 0; row < item.getRows(); row++)
		{
			LinearLayout cells = new LinearLayout(itemView.getContext());
			for (int column = 0; column < item.getColumns(); column++)
			{
				View cell = new View(itemView.getContext());
				cells.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
				addOption(cell, row * item.getColumns() + column);
			}

			grid.addView(cells, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}

		frame.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		options.addView(frame);
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public AreaQuizItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new AreaQuizItemViewHolder(parent);
		}
	}
}
