// Stands in for the storm framework's quiz module: shows a text question, one check box per option.
package com.garmerex.storm.ui.quiz.view.holder;

import android.view.ViewGroup;
import android.widget.CheckBox;

import com.garmerex.storm.ui.quiz.model.quiz.TextQuizItem;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class TextQuizItemViewHolder extends QuizItemViewHolder<TextQuizItem>
{
	public TextQuizItemViewHolder(ViewGroup parent)
	{
		super(parent);
	}

	@Override
	protected void populateOptions(TextQuizItem item)
	{
		for (int index = 0; index < item.getOptions().size(); index++)
		{
			CheckBox option = new CheckBox(itemView.getContext());
			option.setText(text(item.getOptions().get(index)));
			options.addView(option);
			addOption(option, index);
		}
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public TextQuizItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new TextQuizItemViewHolder(parent);
		}
	}
}
