// Stands in for the storm framework's quiz module: a quiz's grid cell, built in code, shown and followed as a quiz collection cell.
package com.garmerex.storm.ui.quiz.view.holder.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerex.storm.ui.quiz.view.holder.list.QuizCollectionItemViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class QuizGridItemViewHolder extends QuizCollectionItemViewHolder
{
	public QuizGridItemViewHolder(View itemView)
	{
		super(itemView);
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public QuizGridItemViewHolder createViewHolder(ViewGroup parent)
		{
			int size = (int)(96 * parent.getResources().getDisplayMetrics().density);
			LinearLayout cell = new LinearLayout(parent.getContext());
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.addView(new ImageView(parent.getContext()), new LinearLayout.LayoutParams(size, size));
			cell.addView(new TextView(parent.getContext()));
			return new QuizGridItemViewHolder(cell);
		}
	}
}
