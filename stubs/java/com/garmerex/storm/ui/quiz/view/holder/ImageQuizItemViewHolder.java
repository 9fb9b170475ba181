// Stands in for the storm framework's quiz module: shows a picture question, one picture with its caption per option.
package com.garmerex.storm.ui.quiz.view.holder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.storm.ui.quiz.model.quiz.ImageQuizItem;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class ImageQuizItemViewHolder extends QuizItemViewHolder<ImageQuizItem>
{
	public ImageQuizItemViewHolder(ViewGroup parent)
	{
		super(parent);
	}

	@Override
	protected void populateOptions(ImageQuizItem item)
	{
		int height = (int)(120 * itemView.getResources().getDisplayMetrics().density);
		for (int index = 0; index < item.getImages().size(); index++)
		{
			LinearLayout option = new LinearLayout(itemView.getContext());
			option.setOrientation(LinearLayout.VERTICAL);
			ImageView image = new ImageView(itemView.getContext());
			ImageHelper.displayImage(image, item.getImages().get(index));
			option.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			if (index < item.getOptions().size())
			{
				TextView caption = new TextView(itemView.getContext());
				caption.setText(text(item.getOptions().get(index)));
				option.addView(caption);
			}

			options.addView(option);
			addOption(option, index);
		}
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public ImageQuizItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new ImageQuizItemViewHolder(parent);
		}
	}
}
