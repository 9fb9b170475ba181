/*
 * Renders a numeric setting as a labelled SeekBar with a text readout such as "(5+)". getView
 * inflates and looks up the views, and configure must follow it: it reads the interval and range
 * from the SliderConfigProperty, sizes the bar, places the initial value, capitalises the label
 * and installs a listener that updates the readout and forwards events to an optional external
 * listener. The step and start values set in configure are shared with that listener and with
 * getValue.
 */
package com.garmerex.view.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmerex.alerts.data.config.Config;
import com.garmerex.alerts.data.config.SliderConfigProperty;
import com.garmerex.hzd.R;
import com.garmerex.view.EventSettingsView;

/**
 * Slider progress counts steps, and the real value is the range start plus progress times the config interval.
 */
public class SliderSetting implements EventSettingsView.Setting<Double>
{
    private static final String TYPE = "slider";
    private SeekBar slider;
    private TextView label;
	private TextView value;
	/**
	 * Set in configure and read by the progress listener and getValue.
	 */
	private float step;
	private float start;
	/**
	 * Optional outer listener that receives each event after the readout updates; it may be null.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener;

	public SeekBar getSlider()
	{
		return slider;
	}

	public SeekBar.OnSeekBarChangeListener getSeekBarChangeListener()
	{
		return seekBarChangeListener;
	}

	public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarChangeListener)
	{
		this.seekBarChangeListener = seekBarChangeListener;
	}

	public SliderSetting() {}

	public SliderSetting(SeekBar.OnSeekBarChangeListener seekBarChangeListener)
	{
		this.seekBarChangeListener = seekBarChangeListener;
	}

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
	    View view = inflater.inflate(R.layout.setting_slider_view, parent, false);
        slider = (SeekBar) view.findViewById(R.id.slider);
        label = (TextView) view.findViewById(R.id.label);
	    value = (TextView) view.findViewById(R.id.value);
        return view;
    }

    @Override
	public void configure(Config configuration, Double value) {
		if (value == null) {
			value = (Double) configuration.getProperties().getDefault();
		}

	    final SliderConfigProperty properties = ((SliderConfigProperty) configuration.getProperties());

	    step = properties.getInterval();
	    start = properties.getRange() != null ? properties.getRange().getStart() : 0;
	    // True when the interval has no fractional part, such as 5.0; the readouts then show whole
	    // numbers.
	    final boolean isInteger = step == (int) step;

        // Without a range the bar keeps whatever max it already had.
        if (properties.getRange() != null) {

            /**
             * max needs to be scaled by the step
             */
            final int max = (int) ((properties.getRange().getStart() != 0 ? properties.getRange().getEnd() - properties.getRange().getStart() : properties.getRange().getEnd())/step);
            slider.setMax(max);
        }

        if (value != null) {
	        // Progress is the value above the start divided by the step and truncated, so a value
	        // of 12.5 with start 0 and step 5 lands on progress 2.
	        slider.setProgress((int) ((value - start) / step));
	        if (isInteger) {
		        this.value.setText("(" + value.intValue() + "+)");
	        } else {
		        this.value.setText("(" + value + "+)");
	        }
        } else {
            final double defaultScaled = ((Double) (properties.getDefault())).intValue() * 1;

            slider.setProgress((int) defaultScaled);
            this.value.setText("(" + (int) defaultScaled + "+)");
        }

	    String labelValue;
	    try {
	        labelValue = configuration.getName().getValue();
	        // Upper-cases the first letter, turning "wind speed" into "Wind speed"; an empty name
	        // throws in charAt, and the catch falls back to the raw name.
	        labelValue = Character.toUpperCase(labelValue.charAt(0)) + labelValue.substring(1);
        } catch (Exception ex) {
	        labelValue = configuration.getName().getValue();
        }

        label.setText(labelValue);

        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
	            // For example, progress 3 with start 1 and step 0.5 gives 2.5.
	            final float v = start + progress * step;
	            if (isInteger) {
		            SliderSetting.this.value.setText("(" + (int) v + "+)");
	            } else {
		            SliderSetting.this.value.setText("(" + v + "+)");
	            }
	            // The field is read at event time, so a listener set through the setter after
	            // configure still receives events.
	            if (seekBarChangeListener != null) {
		            seekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
	            }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
	            if (seekBarChangeListener != null) {
		            seekBarChangeListener.onStartTrackingTouch(seekBar);
	            }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
	            if (seekBarChangeListener != null) {
		            seekBarChangeListener.onStopTrackingTouch(seekBar);
	            }
            }
        });
    }

    @Override
	public Double getValue()
	{
		// Converts steps back to a value: start 10, step 5 and progress 3 give 25.0. The
		// arithmetic is done in float and then widened to double.
		return (double) (start + slider.getProgress() * step);
	}

	@Override
	public String getType()
	{
		return  TYPE;
	}
}
