package com.garmerex.hzd.location.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmerex.alerts.data.Event;
import com.garmerex.alerts.lib.manager.EventManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.hzd.R;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.util.ViewUtils;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.view.EventSettingsView;

/**
 * Edits one event's alert setting for a location. The location arrives as Kryo bytes and is
 * returned as Kryo bytes in the "location" result extra.
 */
public class EventSettingsFragment extends Fragment {
    private Event event;
    /**
     * Stays -1 only when there are no arguments; getInt gives 0 if the key is missing.
     */
    private int locationIndex = -1;
    private MonitoredLocation location;
    private LinearLayout settingsContainer;
    private EventSettingsView settingsView;

    /**
     * Returns the same instance that generateSettings modifies.
     */
    public MonitoredLocation getLocation() { return location; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_settings_view, container, false);
        settingsContainer = (LinearLayout) view.findViewById(R.id.settings_container);

        LocalisationHelper.localise(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            // The arguments must hold "event", "location" and "location_index". The event must be
            // found, since getName is called on it.
            event = EventManager.getInstance().getEventForId(getArguments().getInt("event"));
            location = KryoManager.getInstance().fromBytes(getArguments().getByteArray(MonitoredLocationNotificationsFragment.EXTRA_LOCATION), MonitoredLocation.class);
            locationIndex = getArguments().getInt("location_index");
            getActivity().setTitle(LocalisationHelper.localise(event.getName().getValue()));

            // Populate the settings view according to the events for the location and if the user has selected this
            populateSettings();
            ((TextView) settingsContainer.findViewById(R.id.title)).setText(LocalisationHelper.localise("_MONITOR_LOCATION_SETTINGS_FEED"));

            ((CompoundButton) settingsContainer.findViewById(R.id.enabled)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((TextView) settingsContainer.findViewById(R.id.title)).setText(LocalisationHelper.localise("_MONITOR_LOCATION_SETTINGS_FEED"));
                    // Toggling checks or unchecks every option together, so re-enabling turns all
                    // options on rather than restoring earlier choices.
                    toggleSettings(isChecked);
                }
            });

            // The listener only fires on changes, so an initially unchecked switch must be applied
            // once here.
            if (!((CompoundButton) settingsContainer.findViewById(R.id.enabled)).isChecked()) {
                toggleSettings(false);
            }
        }
        else {
            getActivity().finish();
        }
    }

    private void toggleSettings(boolean enabled) {
        // Toggle the alpha of the view
        settingsView.findViewById(R.id.subview_container).setAlpha(enabled ? 1 : 0.5f);

        // Enable or disable all the compound buttons in the event settings view
        for (final CompoundButton button : ViewUtils.findAllChildrenByInstance((ViewGroup) settingsView.findViewById(R.id.subview_container), CompoundButton.class)) {
            if (!enabled) {
                button.setChecked(false);
                button.setEnabled(false);
            }
            else {
                button.setChecked(true);
                button.setEnabled(true);
            }
        }
    }

    // Use the generated event settings for the view to generate an appropriate monitored location settings
    // object for the current location
    public void generateSettings() {
        // Generate a new setting object from the user input, null means the event is not enabled for the location
        MonitoredLocationSetting setting = settingsView.getLocationSetting();

        // Locate the current setting in the locations list of settings, if it exists, then we want to replace it
        int settingIndex = -1;
        // Only the first setting matching this event's id is found and later replaced or removed.
        for (int i = 0; i < location.getSettings().size(); i++) {
            MonitoredLocationSetting locationSettings = location.getSettings().get(i);
            if (locationSettings.getEvent() == event.getId()) {
                settingIndex = i;
                break;
            }
        }

        // If a setting was generated
        if (setting != null) {
            // Check if we already have the setting for this event, if so then replace the existing entry
            // with the new settings, otherwise add it as a new configuration
            if (settingIndex > -1) {
                // Replacing in place keeps the entry's position in the list.
                location.getSettings().set(settingIndex, setting);
            }
            else {
                location.getSettings().add(setting);
            }
        }
        else if (settingIndex > -1) {
            // A null setting removes the existing entry. If there was none, the list is left
            // unchanged.
            location.getSettings().remove(settingIndex);
        }

        // This only sets the result; it is delivered when the activity finishes.
        Intent intent = new Intent();
        // The whole location is serialized, including the settings of other events.
        intent.putExtra(MonitoredLocationNotificationsFragment.EXTRA_LOCATION, KryoManager.getInstance().asBytes(location));
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    private void populateSettings() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.monitored_location_alert_stub, settingsContainer, false);
        settingsView = (EventSettingsView) view.findViewById(R.id.event_settings);
        // Populated with this event's existing setting for the location, which may be null.
        settingsView.populateFor(event, MonitoredLocationHelper.findMonitoredLocationSetting(event.getId(), location));
        LocalisationHelper.localise(settingsView);

        // Add the event setting view to the overall settings view
        settingsContainer.addView(view);
    }
}
