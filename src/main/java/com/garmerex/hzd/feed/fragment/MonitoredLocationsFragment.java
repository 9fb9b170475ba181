/*
 * Shows the user's monitored locations in a list and lets them add, edit, delete and track their
 * current location, syncing each change with the server. The view is built in onCreateView, then
 * onActivityCreated registers on the event bus, wires the listeners and fills the list. The list
 * adapter wraps the user's locations, with an optional enable-location card as its only header and
 * a disclaimer as its footer; populateLocations must run before any method that reads the adapter.
 * Each add or remove edits UserManager's list, saves it, registers a one-shot listener and starts
 * syncLocations; on sync failure the change is rolled back and an error toast is shown.
 */
package com.garmerex.hzd.feed.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.controller.adapter.LocationAdapter;
import com.garmerex.controller.adapter.OnItemClickListener;
import com.garmerex.controller.adapter.OnItemLongClickListener;
import com.garmerex.controller.adapter.base.HeaderViewRecyclerAdapter;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.MonitoredLocationDetailsActivity;
import com.garmerex.hzd.location.SearchLocationActivity;
import com.garmerex.hzd.location.fragment.MonitoredLocationDetailsFragment;
import com.garmerex.lib.event.LocationAddedEvent;
import com.garmerex.lib.event.LocationRemovedEvent;
import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.lib.helper.BusHelper;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.helper.PermissionHelper;
import com.garmerex.lib.helper.ShapeHelper;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.lib.service.LocationWorker;
import com.garmerex.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.view.PersistentToast;
import com.squareup.otto.Subscribe;

import java.util.List;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.location.LocationListener;
import net.callumtaylor.asynchttp.obj.ConnectionInfo;

@Views.Injectable
public class MonitoredLocationsFragment extends Fragment implements OnItemClickListener<MonitoredLocation>, OnItemLongClickListener<MonitoredLocation>, View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Preference key for whether current-location tracking is on. It is set to true only after a
     * successful sync that turned tracking on, set to false after one that turned it off, and read
     * by checkLocationServices to restore the switch.
     */
    private static final String KEY_TRACKING_LOCATION = "tracking_location";
    public static final  String DELETE_DIALOG         = "delete_dialog";
    /**
     * Request codes for startActivityForResult; only REQUEST_NEW_LOCATION results with RESULT_OK
     * and REQUEST_ENABLE_LOCATION_SERVICES results are acted on in onActivityResult.
     */
    public static final int REQUEST_NEW_LOCATION           = 0;
    public static final int REQUEST_EDIT_LOCATION          = 1;
    private static final int REQUEST_ENABLE_LOCATION_SERVICES = 2;

    /**
     * Null until populateLocations first runs, so any method that reads it must run after that
     * call.
     */
    private HeaderViewRecyclerAdapter<LocationAdapter> adapter;
    
    private RecyclerView        recyclerView;
    private View                noLocationsView;
    private View                addLocationFab;
    private CompoundButton      trackSwitch;
    private View                trackView;
    /**
     * Non-null only while the card is in the adapter as its header; checkLocationServices adds and
     * removes the card together with setting this field.
     */
    private View                enableLocationCard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.monitored_location_list_view, container, false);
        LocalisationHelper.localise(view);

        recyclerView = view.findViewById(R.id.recycler_view);
        noLocationsView = view.findViewById(R.id.no_locations);
        addLocationFab = view.findViewById(R.id.fab_ad);
        trackView = view.findViewById(R.id.track_location);
        trackSwitch = view.findViewById(R.id.track_location_switch);
        // A view made anew, after the old one was destroyed, gets its own adapter and card
        adapter = null;
        enableLocationCard = null;

        // Runs after the fields above are found, so they are already set when it is called.
        Views.inject(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Registration lets the bus deliver LocationAddedEvent and LocationRemovedEvent to the
        // @Subscribe methods below; it is undone in onDestroy.
        BusHelper.getInstance().register(this);

        trackSwitch.setOnCheckedChangeListener(this);

        addLocationFab.setOnClickListener(this);

        // populateLocations must come first because checkLocationServices and checkRecyclerEmpty
        // both use the adapter and would throw on a null one.
        populateLocations();
        checkLocationServices();
        checkRecyclerEmpty();
    }

    @Override
    public void onDestroy()
    {
        BusHelper.getInstance().unregister(this);

        super.onDestroy();
    }

    /**
     * Populates the location adapter
     */
    private void populateLocations()
    {
        if (adapter == null) {
            adapter = new HeaderViewRecyclerAdapter<>(new LocationAdapter(UserManager.getInstance().getUser().getLocations()));
            // Every notifyDataSetChanged reaches onChanged, so the empty-state views follow each
            // refresh without a separate call.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged()
                {
                    super.onChanged();
                    
                    checkRecyclerEmpty();
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));

            // The disclaimer is added as a footer, so it shows after the last location and is not
            // counted by getWrappedItemCount.
            View disclaimerView = LayoutInflater.from(getActivity()).inflate(R.layout.flickr_disclaimer, recyclerView, false);
            LocalisationHelper.localise(disclaimerView);
            adapter.addFooterView(disclaimerView);

            recyclerView.setAdapter(adapter);
            adapter.getWrappedAdapter().setOnItemClickListener(this);
            adapter.getWrappedAdapter().setOnItemLongClickListener(this);
        } else {
            adapter.getWrappedAdapter().setItems(UserManager.getInstance().getUser().getLocations());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Decides whether to show the enable-location card and the tracking row, then syncs the switch
     * with stored state. For example, services off and the card not skipped shows the card and
     * hides the row; services off but skipped hides both; services on removes the card and shows
     * the row.
     */
    private void checkLocationServices()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean skippedLocationCard = prefs.getBoolean("skipped_location_card", false);
        boolean locationServicesEnabled = Bearing.isLocationServicesAvailable(getActivity());
        boolean hasPermission = PermissionHelper.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

        if (!locationServicesEnabled && !skippedLocationCard) {
            // The null check stops the card being added a second time when this runs again, for
            // example from onResume.
            if (enableLocationCard == null) {
                enableLocationCard = LayoutInflater.from(getActivity()).inflate(R.layout.enable_location_header, recyclerView, false);
                LocalisationHelper.localise(enableLocationCard);
                enableLocationCard.findViewById(R.id.skip).setOnClickListener(this);
                enableLocationCard.findViewById(R.id.enable).setOnClickListener(this);
                adapter.addHeaderView(enableLocationCard);
            }

            trackView.setVisibility(View.GONE);
        } else {
            if (enableLocationCard != null) {
                enableLocationCard = null;

                // Index 0 is the enable-location card because it is the only header the shown code
                // adds.
                if (adapter.getHeaderCount() > 0) {
                    adapter.removeHeaderView(0);
                    adapter.notifyDataSetChanged();
                }
            }

            if (locationServicesEnabled) {
                trackView.setVisibility(View.VISIBLE);
            } else {
                trackView.setVisibility(View.GONE);
            }
        }

        boolean hasTrackedLocation = MonitoredLocationHelper.getTrackedLocation() != null;

        // The listener is detached so that setting the switch here does not run onCheckedChanged,
        // which would start a location fetch or remove the tracked location.
        trackSwitch.setOnCheckedChangeListener(null);
        // All four must hold: services on, fine-location permission, a tracked location present
        // and the stored flag true; any one false leaves the switch off.
        trackSwitch.setChecked(locationServicesEnabled && hasPermission && hasTrackedLocation && prefs.getBoolean(KEY_TRACKING_LOCATION, false));
        trackSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Counts only wrapped items, so a list with zero locations but a header or footer still shows
     * the empty view and hides the list and the add button.
     */
    private void checkRecyclerEmpty()
    {
        if (adapter.getWrappedItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            addLocationFab.setVisibility(View.GONE);
            noLocationsView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            addLocationFab.setVisibility(View.VISIBLE);
            noLocationsView.setVisibility(View.GONE);
        }
    }

    /**
     * A tap opens the details screen with the location serialised to bytes through KryoManager,
     * under REQUEST_EDIT_LOCATION.
     */
    @Override
    public void onItemClicked(int position, MonitoredLocation location)
    {
        AnalyticsHelper.sendActionEvent("places", "Location set-up", "Existing place");

        Intent intent = new Intent(getActivity(), MonitoredLocationDetailsActivity.class);
        intent.putExtra(MonitoredLocationDetailsFragment.EXTRA_LOCATION, KryoManager.getInstance().asBytes(location));
        startActivityForResult(intent, REQUEST_EDIT_LOCATION);
    }

    @Override
    public void onItemLongClicked(int position, MonitoredLocation location)
    {
        showOptionsForLocation(location);
    }

    @Views.OnClick
    public void onAddLocationClick(View v)
    {
        startActivityForResult(new Intent(getActivity(), SearchLocationActivity.class), REQUEST_NEW_LOCATION);
    }

    /**
     * Serves the card's skip and enable buttons and the add button; the first two are matched by
     * id and the add button by reference.
     */
    @SuppressWarnings ( "ConstantConditions" )
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.skip) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Storing the skip makes checkLocationServices drop the card now and keep it hidden on
            // later checks while services stay off.
            prefs.edit().putBoolean("skipped_location_card", true).apply();

            checkLocationServices();
        } else if (v.getId() == R.id.enable) {
            // Starts the settings screen only if some activity resolves that intent; otherwise it
            // shows a toast instead of failing to start.
            if (getActivity().getPackageManager().queryIntentActivities(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_ENABLE_LOCATION_SERVICES);
            } else {
                Toast.makeText(getActivity(), LocalisationHelper.localise("_SETUP_CURRENTLOCATION_ALERT_LOCATIONDISABLED_MESSAGE"), Toast.LENGTH_LONG).show();
            }
        } else if (v == addLocationFab) {
            AnalyticsHelper.sendActionEvent("places", "Location set-up", "Add header");

            Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
            startActivityForResult(intent, REQUEST_NEW_LOCATION);
        }
    }

    /**
     * Switching on asks for permission if needed, then fetches one location, adds or replaces the
     * tracked location and syncs; switching off removes the tracked location and syncs. Each
     * rollback sets the switch with the listener detached so it does not re-enter this method.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked)
    {
        if (buttonView.getId() == R.id.track_location_switch) {
            if (isChecked) {
                if (!PermissionHelper.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    buttonView.setChecked(false);
                    // Request code 1 is matched in onRequestPermissionsResult, which sets the
                    // switch on again once permission is granted.
                    PermissionHelper.doPermissionCheck(this, Manifest.permission.ACCESS_FINE_LOCATION, 1, null);
                } else {
                    // Show a toast to inform user what is happening
                    PersistentToast.makeToast(getActivity(), LocalisationHelper.localise("_MONITOR_CURRENTLOCATION_GETTING"), true).show();

                    AnalyticsHelper.sendAction("location", "Current location on");

                    // Start listening for a location update
                    if (Bearing.isLocationServicesAvailable(getActivity())) {
                        Bearing.with(getActivity())
                                .locate()
                                .fallback(1, 3000L)
                                .listen(new LocationListener()
                                {
                                    @Override
                                    public void onUpdate(Location location)
                                    {
                                        // As soon as we have a location, dismiss the persistent toast
                                        PersistentToast.dismissAll();

                                        // Create a tracked alert
                                        MonitoredLocation trackedLocation = MonitoredLocationHelper.getTrackedLocation();
                                        // A new location is made only when none is tracked yet;
                                        // otherwise the existing one is updated in place.
                                        if (trackedLocation == null) {
                                            trackedLocation = new MonitoredLocation();
                                        }
                                        trackedLocation.getOptions().setTracked(true);
                                        trackedLocation.setName(LocalisationHelper.localise("_ALERTS_LOCATIONS_CURRENT_LOCATION"));
                                        trackedLocation.setAddress(LocalisationHelper.localise("_ALERTS_LOCATIONS_CURRENT_LOCATION"));
                                        // The region is built by ShapeHelper from the fix's
                                        // latitude and longitude, the count 20 and the default
                                        // monitored radius.
                                        trackedLocation.setRegion(ShapeHelper.createMultiSidedGon(20, location.getLatitude(), location.getLongitude(), MonitoredLocationHelper.MONITORED_LOCATION_DEFAULT_RADIUS));
                                        MonitoredLocationHelper.addDefaultSettingsToLocation(trackedLocation);

                                        // Remove this alert from the user in case it was already there
                                        UserManager.getInstance().getUser().getLocations().remove(trackedLocation);

                                        // Add this alert to the users list of alerts
                                        UserManager.getInstance().addLocation(trackedLocation);

                                        // Save the user
                                        UserManager.getInstance().save();

                                        // An effectively final copy so the listener below can
                                        // remove this same object if the sync fails.
                                        final MonitoredLocation savedLocation = trackedLocation;

                                        // The listener is registered before syncLocations is
                                        // called so the result cannot be missed, and each callback
                                        // removes it so it handles only one sync.
                                        UserManager.getInstance().addListener(new com.garmerex.alerts.lib.manager.UserManager.SimpleListener()
                                        {
                                            @Override
                                            public void onUserLocationsSynced(List<MonitoredLocation> locations)
                                            {
                                                PersistentToast.dismissAll();
                                                UserManager.getInstance().removeListener(this);

                                                // The tracking flag is written, and the worker
                                                // scheduled, only after the server sync succeeds and
                                                // only on the change from off to on.
                                                // The switch's context still holds when the screen
                                                // was left before the sync ended.
                                                if (!PreferenceManager.getDefaultSharedPreferences(buttonView.getContext()).getBoolean(KEY_TRACKING_LOCATION, false)) {
                                                    PreferenceManager.getDefaultSharedPreferences(buttonView.getContext()).edit().putBoolean(KEY_TRACKING_LOCATION, true).apply();
                                                    LocationWorker.scheduleWorker();
                                                }
                                            }

                                            @Override
                                            public void onUserSyncFail(ConnectionInfo response, Object data)
                                            {
                                                // The switch is set back off with the listener
                                                // detached, so the off branch does not run and start
                                                // a second removal and sync.
                                                trackSwitch.setOnCheckedChangeListener(null);
                                                trackSwitch.setChecked(false);
                                                trackSwitch.setOnCheckedChangeListener(MonitoredLocationsFragment.this::onCheckedChanged);
                                                PersistentToast.dismissAll();
                                                UserManager.getInstance().removeListener(this);

                                                // Remove the location
                                                UserManager.getInstance().removeLocation(savedLocation);

                                                // Save the user
                                                UserManager.getInstance().save();

                                                onSyncError(response);
                                            }
                                        });

                                        // The location callback can come after the fragment has
                                        // left its activity, so the syncing toast is shown only
                                        // while one is attached.
                                        if (getActivity() != null) {
                                            PersistentToast.makeToast(getActivity(), LocalisationHelper.localise("_LOCATIONS_SYNCING_MESSAGE"), true).show();
                                        }
                                        UserManager.getInstance().syncLocations();
                                    }

                                    @Override
                                    public void onFailure()
                                    {
                                        // Used for both failure and timeout of the location fetch:
                                        // the switch goes back off without triggering this method
                                        // and the user sees a short failure toast.
                                        trackSwitch.setOnCheckedChangeListener(null);
                                        trackSwitch.setChecked(false);
                                        trackSwitch.setOnCheckedChangeListener(MonitoredLocationsFragment.this::onCheckedChanged);
                                        PersistentToast.dismissAll();
                                        // Uses the switch's context rather than getActivity, which
                                        // may be null if the fragment has since detached.
                                        Toast.makeText(buttonView.getContext(), LocalisationHelper.localise("_ALERTS_LOCATIONS_CURRENT_LOCATION_FAIL_MESSAGE"), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onTimeout()
                                    {
                                        onFailure();
                                    }
                                })
                                .start();
                    } else {
                        // Reached when services were turned off after the switch was shown; the
                        // switch is reset and nothing is stored or synced.
                        trackSwitch.setOnCheckedChangeListener(null);
                        trackSwitch.setChecked(false);
                        trackSwitch.setOnCheckedChangeListener(MonitoredLocationsFragment.this::onCheckedChanged);
                        Toast.makeText(getActivity(), LocalisationHelper.localise("_ALERTS_LOCATIONS_NO_LOCATION_SERVICES_MESSAGE"), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // The off branch does nothing beyond the analytics event when no tracked location
                // exists.
                MonitoredLocation toRemove = MonitoredLocationHelper.getTrackedLocation();

                AnalyticsHelper.sendAction("location", "Current location off");

                if (toRemove != null) {
                    // Remove the location
                    UserManager.getInstance().removeLocation(toRemove);

                    // Save the user
                    UserManager.getInstance().save();

                    UserManager.getInstance().addListener(new com.garmerex.alerts.lib.manager.UserManager.SimpleListener()
                    {
                        @Override
                        public void onUserLocationsSynced(List<MonitoredLocation> locations)
                        {
                            PersistentToast.dismissAll();
                            UserManager.getInstance().removeListener(this);

                            // This callback can arrive after the fragment is detached. The
                            // preference, the worker and the dialog only run while an activity is
                            // attached and not finishing.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(KEY_TRACKING_LOCATION, false).apply();
                                LocationWorker.scheduleWorker();

                                new AlertDialog.Builder(getActivity())
                                        .setMessage(LocalisationHelper.localise("_MONITOR_CURRENTLOCATION_DISABLEDWARNING_MESSAGE"))
                                        .setPositiveButton(LocalisationHelper.localise("_MONITOR_CURRENTLOCATION_DISABLEDWARNING_OKAY"), null)
                                        .show();
                            }
                        }

                        @Override
                        public void onUserSyncFail(ConnectionInfo response, Object data)
                        {
                            // On failure the switch is set back on with the listener detached, and
                            // the removed location is added and saved again so local state matches
                            // the server.
                            PersistentToast.dismissAll();
                            trackSwitch.setOnCheckedChangeListener(null);
                            trackSwitch.setChecked(true);
                            trackSwitch.setOnCheckedChangeListener(MonitoredLocationsFragment.this::onCheckedChanged);
                            UserManager.getInstance().removeListener(this);

                            // Add the location
                            UserManager.getInstance().addLocation(toRemove);

                            // Save the user
                            UserManager.getInstance().save();

                            onSyncError(response);
                        }
                    });

                    // The syncing toast stays until a sync callback calls
                    // PersistentToast.dismissAll.
                    PersistentToast.makeToast(getActivity(), LocalisationHelper.localise("_LOCATIONS_SYNCING_MESSAGE"), true).show();
                    UserManager.getInstance().syncLocations();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 1 is the request code passed to doPermissionCheck when the switch was turned on without
        // permission.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted now check the tracking switch
                trackSwitch.setChecked(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both conditions must hold, and the result must carry RESULT_LOCATION; edit results are
        // not handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_NEW_LOCATION) {
            if (data.hasExtra(SearchLocationActivity.RESULT_LOCATION)) {
                MonitoredLocation location = KryoManager.getInstance().fromBytes(data.getByteArrayExtra(SearchLocationActivity.RESULT_LOCATION), MonitoredLocation.class);
                // Goes through the same handler as bus events, which rebuilds the list from
                // UserManager rather than from this location.
                onLocationAdded(new LocationAddedEvent(location));
            }
        }

        // Checked whatever the result code, since the user may change location services in
        // settings and return either way.
        if (requestCode == REQUEST_ENABLE_LOCATION_SERVICES) {
            checkLocationServices();
        }
    }

    /**
     * Option 0 opens the details screen and option 1 asks to delete, so the entries in
     * R.array.monitored_location_options must keep that order; any other index does nothing.
     */
    public void showOptionsForLocation(final MonitoredLocation location)
    {
        String[] options = getResources().getStringArray(R.array.monitored_location_options);
        new AlertDialog.Builder(getActivity())
                .setTitle(LocalisationHelper.localise("_MONITOR_LOCATION_CONTACT_OPTIONS"))
                .setItems(options, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(getActivity(), MonitoredLocationDetailsActivity.class);
                                intent.putExtra(MonitoredLocationDetailsFragment.EXTRA_LOCATION, KryoManager.getInstance().asBytes(location));
                                startActivityForResult(intent, REQUEST_EDIT_LOCATION);
                                break;

                            case 1:
                                promptRemoveMonitoredLocation(location);
                                break;
                        }
                    }
                })
                .show();
    }

    private void promptRemoveMonitoredLocation(final MonitoredLocation location)
    {
        new AlertDialog.Builder(getActivity())
                .setTitle(LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_TITLE"))
                .setMessage(LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_CONFIRM"))
                .setPositiveButton(LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_YES"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        removeMonitoredLocation(location);
                    }
                })
                .setNegativeButton(LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_NO"), null)
                .show();
    }

    /**
     * Removes a location by showing a loader, and if the sync fails roll back the deletion
     */
    private void removeMonitoredLocation(final MonitoredLocation location)
    {
        if (location == null) {
            return;
        }

        // Counts as tracked only if its own options say so and a tracked location currently
        // exists.
        boolean isTrackedLocation = (location.getOptions().isTracked() && MonitoredLocationHelper.getTrackedLocation() != null);

        if (isTrackedLocation && trackSwitch.isChecked()) {
            // With the listener attached, this runs onCheckedChanged's off branch, which does the
            // removal, sync and rollback for the tracked location instead of the code below.
            trackSwitch.setChecked(false);
        } else {
            AnalyticsHelper.sendActionEvent("places", "Location set-up", "Delete place");
            PersistentToast.makeToast(getActivity(), LocalisationHelper.localise("_LOCATIONS_SYNCING_MESSAGE"), true).show();
            // Taken before removal so a failed sync can restore the order; for example, a location
            // at index 2 goes back to index 2.
            final int removalIndex = UserManager.getInstance().getUser().getLocations().indexOf(location);
            UserManager.getInstance().removeLocation(location);
            UserManager.getInstance().save();

            UserManager.getInstance().addListener(new com.garmerex.alerts.lib.manager.UserManager.SimpleListener()
            {
                @Override
                public void onUserLocationsSynced(List<MonitoredLocation> locations)
                {
                    PersistentToast.dismissAll();
                    UserManager.getInstance().removeListener(this);
                }

                @Override
                public void onUserSyncFail(ConnectionInfo response, Object data)
                {
                    PersistentToast.dismissAll();
                    UserManager.getInstance().removeListener(this);

                    // Add the location back into the same position as it was prior to deletion
                    UserManager.getInstance().getUser().getLocations().add(Math.max(removalIndex, 0), location);
                    // Refreshes the adapter from the restored list, before the save and the error
                    // toast.
                    MonitoredLocationsFragment.this.onLocationAdded(new LocationAddedEvent(location));
                    UserManager.getInstance().save();

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        onSyncError(response);
                    }
                }
            });
            UserManager.getInstance().syncLocations();
        }
    }

    /**
     * Picks a message from the HTTP status: 0 gives the timeout text, a code such as 503 gives 503
     * / 100 = 5 and the server text, and 404 gives 4 and the request text. Any other code, such as
     * 302, matches no branch.
     */
    public void onSyncError(ConnectionInfo response)
    {
        String errorMessage = "";

        if (response.responseCode == 0) {
            errorMessage = LocalisationHelper.localise("_REQUEST_ERROR_TIMEOUT");
        } else if (response.responseCode / 100 == 5) {
            errorMessage = LocalisationHelper.localise("_REQUEST_ERROR_SERVER");
        } else if (response.responseCode / 100 == 4) {
            errorMessage = LocalisationHelper.localise("_REQUEST_ERROR_REQUEST");
        }

        // Sync callbacks can arrive after detach, so the toast is shown only while an activity is
        // attached.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onLocationRemoved(LocationRemovedEvent event)
    {
        populateLocations();
        // The explicit check also covers the first-build path of populateLocations, which does not
        // call notifyDataSetChanged.
        checkRecyclerEmpty();
    }

    @Subscribe
    public void onLocationAdded(LocationAddedEvent event)
    {
        populateLocations();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        AnalyticsHelper.sendActionEvent("places", "Location set-up", "Monitor tab");

        // Runs on each return to the screen, so changes made to location services elsewhere update
        // the card, the tracking row and the switch.
        checkLocationServices();
        populateLocations();
    }
}
