package com.garmerex.hzd.location.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmerex.alerts.data.Category;
import com.garmerex.alerts.data.Event;
import com.garmerex.alerts.lib.manager.CategoryManager;
import com.garmerex.alerts.lib.manager.EventManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.EventSettingsActivity;
import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.manager.MetaManager;
import com.garmerex.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.ui.lib.helper.ImageHelper;

import java.util.Iterator;

/**
 * Shows one MonitoredLocation's alert settings, one card per event grouped by category, each with
 * an on/off toggle and a summary line. The location arrives as Kryo bytes under EXTRA_LOCATION,
 * and every change goes back to the host activity as its result.
 */
@Views.Injectable
public class MonitoredLocationNotificationsFragment extends Fragment
{
    /** Location extra key */
    public static final String EXTRA_LOCATION = "location";

    /** Request code */
    public static final int REQUEST_EDIT_SETTING = 1;

    /** Container for all of the location settings */
    @Views.InjectView(R.id.settings_wrapper)
    private LinearLayout settingsContainer;

    /** The location */
    private MonitoredLocation location;

    /** Location index */
    private int locationIndex;


    /**
     * Constructor
     */
    public MonitoredLocationNotificationsFragment()
    {
        super();

        // Ensure this is reset
        locationIndex = -1;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the view
        View contentView = inflater.inflate(R.layout.monitored_location_notifications_view, container, false);

        // Inject the view
        Views.inject(this, contentView);

        // Localise the content view
        LocalisationHelper.localise(contentView);

        return contentView;
    }

    /**
     * Saved state is preferred over the arguments because it holds toggles changed after launch.
     * The arguments only hold the location as it was first passed in.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Get the location
        if(savedInstanceState != null)
        {
            // The saved state will be more recent
            location = KryoManager.getInstance().fromBytes(
                savedInstanceState.getByteArray(EXTRA_LOCATION),
                MonitoredLocation.class
            );
        }
        else
        {
            // The fragment must be created with arguments holding the location bytes under
            // EXTRA_LOCATION.
            location = KryoManager.getInstance().fromBytes(
                getArguments().getByteArray(EXTRA_LOCATION),
                MonitoredLocation.class
            );
        }

        // Ensure we have a location
        if(location == null)
        {
            // With no location there is nothing to show or edit, so the screen closes. Returning
            // here keeps populateLocationSettings from running against a null location.
            getActivity().finish();
            return;
        }

        // Begin populating the location data
        populateLocationSettings();

        // A recreated activity has lost the result, while the saved location may hold changes
        // made before, so it is set again.
        if(savedInstanceState != null)
        {
            saveResult();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Stores the current location, including unsaved toggles, so onActivityCreated can restore
        // it instead of the launch arguments.
        outState.putByteArray(EXTRA_LOCATION, KryoManager.getInstance().asBytes(location));
    }


    /**
     * Save result
     */
    private void saveResult()
    {
        // Save result
        Intent result = new Intent();
        // The whole location is returned, not just the changed setting. Each call replaces the
        // previous result, so the last change before finishing is what the caller receives.
        result.putExtra(EXTRA_LOCATION, KryoManager.getInstance().asBytes(location));
        getActivity().setResult(Activity.RESULT_OK, result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // The data from EventSettingsActivity carries the full edited location under
            // EXTRA_LOCATION. It replaces ours, then the cards are rebuilt and the new state is
            // passed on as this activity's result. A cancelled result has no data and changes
            // nothing.
            case REQUEST_EDIT_SETTING:
                if(resultCode != Activity.RESULT_OK)
                {
                    break;
                }

                // Update the location
                location = KryoManager.getInstance().fromBytes(
                    data.getByteArrayExtra(EXTRA_LOCATION),
                    MonitoredLocation.class
                );

                // Re-populate the location settings UI
                populateLocationSettings();

                // Save result
                saveResult();

                break;
        }
    }


    /**
     * Populate the location settings for the specified location
     */
    private void populateLocationSettings()
    {
        // Remove existing views
        settingsContainer.removeAllViewsInLayout();

        // Iterate thru categories
        for(Category category : CategoryManager.getInstance().getCategories())
        {
            // Create a new disaster view
            LinearLayout disasterView = (LinearLayout)LayoutInflater.from(getActivity()).inflate(
                R.layout.monitored_location_disaster_view,
                settingsContainer,
                false
            );
            LocalisationHelper.localise(disasterView);

            // Set the title
            TextView title = (TextView)disasterView.findViewById(R.id.title);
            title.setText(LocalisationHelper.localise(category.getName().getValue()));

            // Get the settings wrapper
            LinearLayout disasterSettingsWrapper = (LinearLayout)disasterView.findViewById(R.id.disaster_settings_wrapper);

            // Add all of the child event settings views
            for(final Integer eventId : category.getEvents())
            {
                // Get the event
                final Event event = EventManager.getInstance().getEventForId(eventId);
                // Event ids with no known event are skipped. The category header is still added,
                // even if all of its events are skipped.
                if(event == null)
                {
                    continue;
                }

                // Create a new child event view
                final View eventView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.monitored_location_settings_card,
                    disasterSettingsWrapper,
                    false
                );

                // Set the event name
                TextView eventName = (TextView)eventView.findViewById(R.id.title);
                eventName.setText(LocalisationHelper.localise(event.getName().getValue()));

                // Get the meta event for this value
                MetaManager.MetaEvent metaEvent = MetaManager.getInstance().getContentForEventId(eventId);

                // Set the icon
                if(metaEvent != null)
                {
                    // Without meta content, the icon keeps whatever the layout shows by default.
                    ImageHelper.displayImage((ImageView)eventView.findViewById(R.id.icon), metaEvent.getIcon());
                }

                // Get any existing setting
                MonitoredLocationSetting setting = MonitoredLocationHelper.findMonitoredLocationSetting(
                    eventId,
                    location
                );

                // Set the enabled checkedness
                Checkable enabled = (Checkable)eventView.findViewById(R.id.enabled);
                // The toggle is on exactly when the location holds a setting for this event. It is
                // set before the change listener is attached below, so building the list sends no
                // analytics and saves no result. All toggles share one id, so their view state is
                // not saved; after recreation the saved location sets them instead.
                enabled.setChecked(setting != null);
                ((View)enabled).setSaveEnabled(false);
                updateSummary(setting, (TextView)eventView.findViewById(R.id.summary));

                // Add click events to the event
                eventView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Passes the event id under "event" and a snapshot of the current
                        // location. The edited copy comes back in onActivityResult under
                        // REQUEST_EDIT_SETTING.
                        Intent intent = new Intent(v.getContext(), EventSettingsActivity.class);
                        intent.putExtra("event", eventId);
                        intent.putExtra(
                            EXTRA_LOCATION,
                            KryoManager.getInstance().asBytes(location)
                        );
                        startActivityForResult(intent, REQUEST_EDIT_SETTING);
                    }
                });

                // Add events to the enabled toggle
                ((CompoundButton)eventView.findViewById(R.id.enabled)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        // Send the info analytics event
                        AnalyticsHelper.sendActionEvent(
                                "places",
                                "Alert set-up",
                                String.format(
                                        "%d - In feed %s",
                                        eventId,
                                        isChecked ? "on" : "off"
                                )
                        );

                        // Update or add event
                        MonitoredLocationSetting setting;
                        // Turning off removes only the first setting for this event. Null entries
                        // are stepped over.
                        if(!isChecked)
                        {
                            // Find one if it exists
                            Iterator<MonitoredLocationSetting> iterator = location.getSettings().iterator();
                            while(iterator.hasNext())
                            {
                                setting = iterator.next();
                                if(setting != null && (setting.getEvent() == eventId))
                                {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // Find one if it exists
                            setting = MonitoredLocationHelper.findMonitoredLocationSetting(
                                eventId,
                                location
                            );

                            // If there's no existing setting, create one
                            if(setting == null)
                            {
                                // Defaults are added only when no setting exists, so switching on
                                // again does not create a duplicate.
                                MonitoredLocationHelper.addDefaultSettingsToLocation(
                                    location,
                                    EventManager.getInstance().getEventsForIds(eventId)
                                );
                            }
                        }

                        // Update the summary and save the result
                        updateSummary(
                            MonitoredLocationHelper.findMonitoredLocationSetting(
                                eventId,
                                location
                            ),
                            (TextView) eventView.findViewById(R.id.summary)
                        );
                        // Every toggle is saved as the result at once; there is no separate save
                        // action.
                        saveResult();
                    }
                });

                // Add the view to the settings wrapper
                disasterSettingsWrapper.addView(eventView);
            }

            // Add the view to the container
            settingsContainer.addView(disasterView);
        }
    }

    /**
     * Update the summary view to reflect any currently changed settings
     *
     * @param   setting Monitored location setting to read from
     * @param   summary Summary view to be updated
     */
    private void updateSummary(MonitoredLocationSetting setting, TextView summary)
    {
        // Builds e.g. "<currently>: <feed>, <notify>" for a setting with notify true and sound
        // false. A missing or non-Boolean "notify" or "sound" value counts as off.
        String summaryText = "";

        if(setting != null)
        {
            // Add info checkbox text
            summaryText += LocalisationHelper.localise("_MONITOR_LOCATION_SETTINGS_FEED");

            // Add notification text
            if(setting.getSettings().get("notify") instanceof Boolean
                    && ((Boolean)setting.getSettings().get("notify")))
            {
                // A comma goes in only when text already exists, so there is never a leading
                // separator.
                summaryText += summaryText.length() > 0 ? ", " : "";
                summaryText += LocalisationHelper.localise("_MONITOR_LOCATION_SETTINGS_NOTIFY");
            }

            // Add sound text
            if(setting.getSettings().get("sound") instanceof Boolean
                    && ((Boolean)setting.getSettings().get("sound")))
            {
                summaryText += summaryText.length() > 0 ? ", " : "";
                summaryText += LocalisationHelper.localise("_MONITOR_LOCATION_SETTINGS_SOUNDS");
            }
        }

        // Format the text
        if(!summaryText.isEmpty())
        {
            summaryText = LocalisationHelper.localise("_MONITOR_LOCATION_SETTINGS_CURRENTLYTEXT") + ": " + summaryText;
        }

        // Update the summary text and visibility
        if(!TextUtils.isEmpty(summaryText))
        {
            summary.setText(summaryText);
            summary.setVisibility(View.VISIBLE);
        }
        else
        {
            // With no setting the text stays empty, so the summary is hidden instead of shown
            // blank.
            summary.setVisibility(View.GONE);
        }
    }
}
