/*
 * A setting with no view of its own: getView returns null, and getValue reports the stored
 * config's default, ignoring the value passed to configure. configure must be called before
 * getValue.
 */
package com.garmerex.view.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.alerts.data.config.Config;
import com.garmerex.view.EventSettingsView;

public class FixedSetting implements EventSettingsView.Setting<Object>
{
	private static final String TYPE = "fixed";
	private Config configuration;

	@Override public void configure(Config configuration, Object value) {
		this.configuration =  configuration;
	}

	@Override public Object getValue() {
		return configuration.getProperties().getDefault();
	}

	@Override public String getType() {
		return TYPE;
	}

	@Override public View getView(LayoutInflater inflater, ViewGroup parent) {
		return null;
	}
}
