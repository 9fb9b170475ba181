/*
 * Settings row for one alert event. The header, holding a title, an icon and an enable switch, is
 * inflated from setting_view. Below it, subview_container holds one control per key in the event's
 * config. populateFor fills the row from an existing MonitoredLocationSetting or from config
 * defaults, building a BooleanSetting, FixedSetting or SliderSetting for each config type.
 * getLocationSetting later copies each control's value back into that setting. The switch shows or
 * hides the container and forwards each toggle to enabledButtonToggledListener.
 */
package com.garmerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmerex.alerts.data.Event;
import com.garmerex.alerts.data.config.Config;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.hzd.R;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.view.settings.BooleanSetting;
import com.garmerex.view.settings.FixedSetting;
import com.garmerex.view.settings.SliderSetting;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class EventSettingsView extends LinearLayout {

    @Getter
    private TextView settingTitle;
    @Getter
    private CompoundButton enabled;
    @Getter
    @Setter
    private CompoundButton.OnCheckedChangeListener enabledButtonToggledListener;
    /**
     * Slider of the last slider-type config built by populateFor. It is not reset, so it keeps an
     * earlier slider when the new config has none.
     */
    @Getter
    private SeekBar seekBar;
    /**
     * Passed to each SliderSetting when it is created, so it must be set before populateFor to
     * take effect.
     */
    @Getter
    @Setter
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    @Getter
    private ImageView settingsIcon;

    @Getter
    private Event event;

    /**
     * Setting returned by getLocationSetting. It holds defaults or the caller's values, and it is
     * null after populateFor with enable false and no existing setting.
     */
    private MonitoredLocationSetting locationSetting;

    /**
     * Controls created by the last populateFor, keyed by config key.
     */
    @Getter
    private Map<String, Setting> addedSettings = new HashMap<>();

    public EventSettingsView(Context context) {
        super(context);
        setupLayout();
    }

    public EventSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    public void populateFor(Event event) {
        populateFor(event, null);
    }

    public void populateFor(Event event, MonitoredLocationSetting existingSetting) {
        populateFor(event, existingSetting, true);
    }

    public void populateFor(Event event, MonitoredLocationSetting existingSetting, boolean enable) {

        // A null event leaves the view unchanged.
        if(event == null) {
            return;
        }

        // A disabled row is dimmed, its switch is locked and no controls are built. The switch
        // keeps its previous checked state.
        if(!enable) {
            enabled.setEnabled(false);
            this.setAlpha(0.6f);
        } else if(existingSetting == null) {
            // With no saved setting, a new one is seeded with every config key's default, and the
            // switch starts unchecked.
            existingSetting = new MonitoredLocationSetting();
            existingSetting.setEvent(event.getId());

            if(event.getConfig() != null) {
                for(String key : event.getConfig().keySet()) {
                    Config eventConfig = event.getConfig().get(key);
                    existingSetting.getSettings().put(key, eventConfig.getProperties().getDefault());
                }
            }

            // setChecked fires the toggle listener when the state changes, which happens before
            // event and locationSetting are updated below.
            enabled.setChecked(false);
        } else {
            enabled.setChecked(true);
        }

        this.event = event;
        this.locationSetting = existingSetting;

        settingTitle.setText(LocalisationHelper.localise(event.getName().getValue()));

        // Old controls are dropped before rebuilding, so repeated calls do not stack views.
        addedSettings.clear();
        ((LinearLayout) findViewById(R.id.subview_container)).removeAllViews();

        if(enable && event.getConfig() != null) {
            for (String key : event.getConfig().keySet()) {
                Config eventConfig = event.getConfig().get(key);
                Setting s = null;

                if ("boolean".equalsIgnoreCase(eventConfig.getType())) {
                    s = new BooleanSetting();
                } else if ("fixed".equalsIgnoreCase(eventConfig.getType())) {
                    s = new FixedSetting();
                } else if ("slider".equalsIgnoreCase(eventConfig.getType())) {
                    s = new SliderSetting(seekBarChangeListener);
                    seekBar = ((SliderSetting) s).getSlider();
                }

                // Config types other than boolean, fixed and slider get no control and no entry in
                // addedSettings, so getLocationSetting leaves their stored values as they are.
                if(s == null) {
                    // Missing a configuration handler for this type
                    continue;
                }

                addedSettings.put(key, s);
                addSubSettingView(
                    eventConfig,
                    s,
                    existingSetting.getSettings().get(key)
                );
            }
        }
    }

    /**
     * Returns null while the switch is unchecked. Otherwise it writes each control's current value
     * over the stored one and returns the same setting object, now changed.
     */
    public MonitoredLocationSetting getLocationSetting() {

        // If the enabled button isn't checked then we don't have this setting enabled
        if(!enabled.isChecked()) {
            return null;
        }

        for(String settingKey : addedSettings.keySet()) {
            Setting configSetting = addedSettings.get(settingKey);
            locationSetting.getSettings().put(settingKey, configSetting.getValue());
        }

        return locationSetting;
    }

    private void addSubSettingView(Config config, Setting setting, Object value) {
        if(getContext() == null) {
            throw new NullPointerException("Parent context is null in EventSettingsView");
        }

        // getView receives the container as its parent, but the view is added to it only after
        // configure, and only when it is non-null.
        final View view = setting.getView(LayoutInflater.from(getContext()), (LinearLayout)findViewById(R.id.subview_container));

        try {
            // If the control throws on the stored value, the config's default is applied instead.
            // An exception from that second call propagates.
            setting.configure(config, value);
        } catch (Exception e) {
            setting.configure(config, config.getProperties().getDefault());
        }

        if(view != null) {
            ((LinearLayout) findViewById(R.id.subview_container)).addView(view);
        }
    }

    /**
     * Contract for one config-driven control. getView builds the control's view, configure applies
     * the config and a starting value, and getValue reports the value that getLocationSetting
     * copies back.
     */
    public interface Setting<E> {
        View getView(LayoutInflater inflater, ViewGroup container);
        void configure(Config config, E value);
        String getType();
        E getValue();
    }

    private void setupLayout() {
        // Framework state saving is off, so the row's contents come only from populateFor.
        this.setSaveEnabled(false);
        this.setOrientation(LinearLayout.VERTICAL);

        addDefaultHeader();
    }

    private void addDefaultHeader() {

        if(getContext() == null) {
            return;
        }

        LayoutInflater.from(getContext()).inflate(R.layout.setting_view, this, true);

        settingTitle = findViewById(R.id.title);
        enabled = findViewById(R.id.enabled);
        settingsIcon = findViewById(R.id.setting_icon);

        // Set before the listener is attached, so this initial state is not forwarded.
        enabled.setChecked(false);

        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                EventSettingsView.this.findViewById(R.id.subview_container).setVisibility(checked ? View.VISIBLE : View.GONE);

                if(enabledButtonToggledListener != null) {
                    enabledButtonToggledListener.onCheckedChanged(compoundButton, checked);
                }
            }
        });
    }
}
