/*
 * Renders an on/off setting as a labelled toggle inflated from a layout. getView must run before
 * configure or getValue, because both use the views it looks up.
 */
package com.garmerex.view.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garmerex.alerts.data.config.Config;
import com.garmerex.hzd.R;
import com.garmerex.view.EventSettingsView;

public class BooleanSetting implements EventSettingsView.Setting<Boolean>
{
	private static final String TYPE = "boolean";
	private CompoundButton toggle;
	private TextView label;

	public CompoundButton getToggle()
	{
		return toggle;
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent)
	{
		View view = inflater.inflate(R.layout.setting_toggle_view, parent, false);
		toggle = (CompoundButton) view.findViewById(R.id.toggle);
		label = (TextView) view.findViewById(R.id.label);
		return view;
	}

	@Override
	public void configure(Config configuration, Boolean value)
	{
		if (value == null) {
			// A null value falls back to the config default, which must be a Boolean for this
			// cast.
			value = (Boolean) configuration.getProperties().getDefault();
		}

		label.setText(configuration.getName().getValue());
		// setChecked takes a primitive, so the Boolean is unboxed here.
		toggle.setChecked(value);
	}

	@Override
	public Boolean getValue()
	{
		return toggle.isChecked();
	}

	@Override public String getType()
	{
		return TYPE;
	}
}
