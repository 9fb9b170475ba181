// Stands in for the storm framework's quiz module: shows a slider question, its picture, a slider from min to max and the value chosen.
package com.garmerex.storm.ui.quiz.view.holder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.storm.ui.quiz.model.quiz.SliderQuizItem;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class SliderQuizItemViewHolder extends QuizItemViewHolder<SliderQuizItem> implements SeekBar.OnSeekBarChangeListener
{
	private TextView value;

	public SliderQuizItemViewHolder(ViewGroup parent)
	{
		super(parent);
	}

	@Override
	protected void populateOptions(SliderQuizItem item)
	{
		ImageView image = new ImageView(itemView.getContext());
		image.setAdjustViewBounds(true);
		ImageHelper.displayImage(image, item.getImage());
		value = new TextView(itemView.getContext());
		SeekBar slider = new SeekBar(itemView.getContext());
		slider.setMax(item.getMax() - item.getMin());
		for (Integer chosen : item.getSelected())
		{
			slider.setProgress(chosen - item.getMin());
		}

		slider.setOnSeekBarChangeListener(this);
		options.addView(image);
		options.addView(slider);
		options.addView(value);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		value.setText(String.valueOf(item.getMin() + progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		item.select(item.getMin() + seekBar.getProgress());
		onOptionSelected(seekBar, item.getMin() + seekBar.getProgress());
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public SliderQuizItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new SliderQuizItemViewHolder(parent);
		}
	}
}
