/*
 * Shows a user's alerts as a date-grouped, paged list filled first from a Kryo cache and then from
 * the alerts API. onActivityCreated reads the cached list and paging meta, builds the wrapped
 * AlertFeedAdapter and requests page 1 when the cache is over an hour old or empty. loadFromApi
 * only starts a request; results arrive on the Otto bus in handleListResponse, which merges pages,
 * regroups, updates footers and rewrites both cache files. The fields page, timestamp, isMore and
 * isLoading are shared by scroll paging, requests and responses, while setViewVisibility maps bit
 * flags to visible views.
 */
package com.garmerex.hzd.feed.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.model.Alert;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.controller.AlertFeedController;
import com.garmerex.controller.adapter.AlertFeedAdapter;
import com.garmerex.controller.adapter.LocationAdapter;
import com.garmerex.controller.adapter.OnItemClickListener;
import com.garmerex.controller.adapter.base.HeaderViewRecyclerAdapter;
import com.garmerex.controller.handler.AlertsResponseHandler;
import com.garmerex.hzd.MainApplication;
import com.garmerex.hzd.R;
import com.garmerex.hzd.feed.AlertDetailsActivity;
import com.garmerex.hzd.feed.AllAlertsActivity;
import com.garmerex.hzd.location.SearchLocationActivity;
import com.garmerex.lib.event.GetAlertListEvent;
import com.garmerex.lib.event.LocationsSyncedEvent;
import com.garmerex.lib.helper.BusHelper;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.lib.util.DateUtils;
import com.garmerex.lib.util.Views;
import com.garmerex.model.AlertListWrapper;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.util.lib.manager.FileManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@Views.Injectable
public class AllAlertFeedFragment extends Fragment implements OnItemClickListener<Alert>, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /*************************************************** View Constants ***/

    public static final int LIST_ALERTS = 1;
    /**
     * Each view flag is a distinct power of two (1 is 2^0, 16 is 2^4, 256 is 2^8 and so on), so
     * flags can be combined with | and are tested with & in setViewVisibility; LIST_ALERTS is the
     * only bit that makes the list itself visible.
     */
    public static final int LIST_NO_ALERTS = 256;
    public static final int LIST_NO_LOCATIONS = 16;
    public static final int LIST_OLD_ALERTS = 4096;
    public static final int LIST_ALERTS_SAFETY_REQUEST = 1048576;
    public static final int LIST_NO_ALERTS_SAFETY_REQUEST = 65536;
    public static final int LIST_API_FAILED = 16777216;

    /**
     * Request code used when opening an alert's details, whose result reloads the
     * monitored-location list; request code 0 is used for adding a location.
     */
    protected static final int REQUEST_EDIT_LOCATION = 2;

    /**************************************************** Local Variables ***/

    protected Long timestamp = null;
    /**
     * A value of 1 means the next response replaces the list, anything higher means earlier items
     * are kept in front of the new results; timestamp above is null until a first-page response
     * sets it to the newest effective time, and it is sent with every later request.
     */
    protected int page = 0;
    protected HeaderViewRecyclerAdapter<AlertFeedAdapter> adapter;
    /**
     * isMore mirrors the last response's more-available flag and isLoading is true from a request
     * until its response; together they stop onScrolled from requesting while a page is in flight
     * or after the last page.
     */
    protected boolean isMore = false;
    protected boolean isLoading = false;
    private View setupCardHeaderView;
    /***************************************************** DI Variables ***/

    @Views.InjectView(R.id.swipe_container)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @Views.InjectView(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @Views.InjectView(R.id.api_failed)
    protected View apiFailedView;
    @Views.InjectView(R.id.empty_container)
    protected View emptyView;
    @Views.InjectView(R.id.no_alerts)
    protected View noAlertsView;
    @Views.InjectView(R.id.no_locations)
    protected View noLocationsView;
    @Views.InjectView(R.id.alert_help)
    private Button alertHelp;
    @Views.InjectView(R.id.progress_bar)
    private ProgressBar loadingSpinner;
    @Views.InjectView(R.id.no_new_alerts)
    protected View noNewAlertsView;
    @Views.InjectView(R.id.show_old_alerts)
    private TextView showOldAlertsView;
    @Views.InjectView(R.id.all_alerts)
    private Button showAllAlerts;

    /*************************************************** Lifecycle Methods ***/

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View view =
                inflater.inflate(R.layout.alert_list_view, container, false);

        // The @InjectView fields are not assigned anywhere else in this class, so they are only
        // usable after this call.
        Views.inject(this, view);
        LocalisationHelper.localise(view);

        alertHelp.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.arc_red);
        recyclerView.setVisibility(View.VISIBLE);

        // OR-ing in the underline flag keeps any paint flags already set on the text.
        showOldAlertsView.setPaintFlags(showOldAlertsView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        return view;
    }

    @Override
    public void onActivityCreated(
            Bundle savedInstanceState
    ) {
        super.onActivityCreated(savedInstanceState);

        // Ensure we are listening to any event based messages
        BusHelper.getInstance().register(this);

        getActivity().setTitle(LocalisationHelper.localise("_FEED_ALL_ALERTS_TITLE"));
        // *Step 1:* Populate 'adapter' with 'data'
        List<Alert> alerts = null;

        // The cached list is read only if the file exists; a missing file or a null read falls
        // back to an empty list below.
        if (FileManager.getInstance().fileExists(MainApplication.getCachePath() + this.getCacheFile())) {
            alerts = KryoManager.getInstance().read(MainApplication.getCachePath() + this.getCacheFile(), List.class);
        }

        if (alerts == null) {
            alerts = new ArrayList<>();
        } else {

            // Paging meta is restored only when a cached list was read, so page, timestamp and
            // isMore keep their defaults (0, null, false) for an empty cache.
            if (FileManager.getInstance().fileExists(MainApplication.getCachePath() + this.getCacheMetaFile())) {
                AlertListWrapper metaInfo = KryoManager.getInstance().read(MainApplication.getCachePath() + this.getCacheMetaFile(), AlertListWrapper.class);
                if (metaInfo != null) {
                    this.page = metaInfo.getPage();
                    this.timestamp = metaInfo.getTimestamp();
                    this.isMore = metaInfo.isMoreAvailable();
                }
            }
        }

        // Order the alerts into data groups
        HashMap<AlertFeedController.DateGroup, List<Alert>> data = AlertFeedController.groupAndSortAlerts(alerts);

        // Deleted alerts are filtered before the adapter sees the data; the parent keeps them,
        // subclasses returning false drop them.
        if (!this.showDeletedAlerts()) {
            data = AlertFeedController.removeDeleted(getActivity(), data);
        }

        adapter = new HeaderViewRecyclerAdapter<>(new AlertFeedAdapter(data));
        adapter.getWrappedAdapter().setOnItemClickListener(this);
        // Deletion is off by default; a subclass can enable it after calling super.
        adapter.getWrappedAdapter().setDeleteAllowed(false);

        // notifyDataSetChanged calls in handleListResponse and onClick land here, so the empty,
        // old-alerts and list states are recomputed after each data change.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Called every time adapter data changes, including when it is finished loading
                checkRecyclerEmpty();

            }
        });
        // *Step 3:* Set the layout manager and use both adapters
        recyclerView.setLayoutManager(new LinearLayoutManager(
                getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Must follow setLayoutManager because setupPagination casts the recycler's current layout
        // manager.
        setupPagination();

        // Hide the list while we load in the locations
        setViewVisibility(-1);

        // Download the latest list data
        if (FileManager.getInstance().getFileAge(MainApplication.getCachePath() + this.getCacheFile()) > 3600000 || alerts.size() == 0) {
            // The cache is over an hour old or empty, refresh it!
            loadFromApi(1);
        } else {
            // A fresh non-empty cache needs no request, so the view state is set now; example: a
            // cache written 30 minutes ago (1800000 ms) with 12 alerts lands here, while one over
            // 3600000 ms old, or an empty list, requests page 1 and keeps the spinner until the
            // response.
            this.checkRecyclerEmpty();
        }
    }

    @Override
    public void onDestroy() {
        // Ensure we arn't listening to any event based messages
        BusHelper.getInstance().unregister(this);

        super.onDestroy();
    }

    /********************************************************** Behaviour ***/

    private void setupPagination() {
        // Setup pagination on the recyclerview
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // The listener reads the fields at scroll time, so changes to isLoading and isMore take
        // effect without reinstalling it.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (isLoading || !isMore) {
                    return;
                }
                final int visibleItemCount = layoutManager.getChildCount();
                final int totalItemCount = layoutManager.getItemCount();
                // When every item fits on screen the first visible position is taken as 0, so the
                // sum below reaches the total and any scroll requests the next page.
                final int firstVisibleItem = visibleItemCount < totalItemCount ? layoutManager.findFirstVisibleItemPosition() : 0;

                // Example: 8 rows visible starting at position 22 of 30 gives 8 + 22 = 30, so page
                // goes from 2 to 3 and is requested; loadFromApi sets isLoading, so further scroll
                // events return early until the response.
                if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                    // Increase the page and load
                    page++;
                    loadFromApi(page);
                }

            }
        });
    }

    /**
     * The checks run in priority order: no monitored locations wins over an empty list, and only a
     * non-empty list is tested for age; counts come from the wrapped adapter rather than the
     * header wrapper.
     */
    protected void checkRecyclerEmpty() {
        // Check to see if the user can see any alerts
        if (UserManager.getInstance().getUser().getLocations() == null || UserManager.getInstance().getUser().getLocations().size() == 0) {
            setViewVisibility(LIST_NO_LOCATIONS);
        } else if (adapter.getWrappedAdapter().getItemCount() == 0) {
            setViewVisibility(LIST_NO_ALERTS);
        } else if (adapter.getWrappedAdapter().getItemCount() > 0) {
            // See if the most recent alert is older than 30 days while on the first page
            Alert mostRecentAlert = adapter.getWrappedAdapter().getItems().get(0);

            // The cutoff is now minus 30 days; example: a first item effective 45 days ago while
            // page is 1 selects LIST_OLD_ALERTS, which lacks the LIST_ALERTS bit, so the list
            // stays hidden behind the no-new-alerts message until onShowOldAlertsClick shows it.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -30);

            String effectiveDate = mostRecentAlert.getTimestamps().getEffective();
            // A missing effective date leaves modifiedDate null, which falls through to showing
            // the list.
            Date modifiedDate = effectiveDate != null ? DateUtils.getDate(effectiveDate) : null;

            if ((modifiedDate != null && modifiedDate.before(cal.getTime())) && this.page == 1) {
                this.setViewVisibility(LIST_OLD_ALERTS);
            } else {
                this.setViewVisibility(LIST_ALERTS);
            }
        }
    }

    protected void setViewVisibility(
            int flag
    ) {
        // -1 has every bit set, so it must be handled before the flag tests below, which would
        // otherwise treat it as every state at once.
        if (flag == -1) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            loadingSpinner.setVisibility(View.VISIBLE);
        } else {
            // Equivalent to (flag & LIST_ALERTS) == LIST_ALERTS; example: LIST_NO_ALERTS is 256,
            // 256 & 1 is 0, so the list hides and the empty container shows.
            boolean showList = !((flag & LIST_ALERTS) != LIST_ALERTS);

            emptyView.setVisibility(showList ? View.GONE : View.VISIBLE);
            recyclerView.setVisibility(showList ? View.VISIBLE : View.GONE);
            loadingSpinner.setVisibility(View.GONE);

            // Every message view is reset first so only those whose bits are set in this call stay
            // visible; a combined flag can show several at once.
            noAlertsView.setVisibility(View.GONE);
            apiFailedView.setVisibility(View.GONE);
            noLocationsView.setVisibility(View.GONE);
            noNewAlertsView.setVisibility(View.GONE);


            if ((flag & LIST_NO_ALERTS) == LIST_NO_ALERTS) {
                noAlertsView.setVisibility(View.VISIBLE);
            }
            if ((flag & LIST_API_FAILED) == LIST_API_FAILED) {
                apiFailedView.setVisibility(View.VISIBLE);
            }
            if ((flag & LIST_NO_LOCATIONS) == LIST_NO_LOCATIONS) {
                noLocationsView.setVisibility(View.VISIBLE);
            }
            if ((flag & LIST_OLD_ALERTS) == LIST_OLD_ALERTS) {
                noNewAlertsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /************************************************** Response Handling ***/

    protected void loadFromApi(int page) {
        if (page == 1) {
            // Clearing the timestamp makes handleListResponse take the newest effective time from
            // this first page as the new timestamp.
            this.timestamp = null;
        }

        this.page = page;
        isLoading = true;

        AlertsResponseHandler handler = new AlertsResponseHandler();
        // No callback is read here; results reach this class only through handleListResponse on
        // the bus, which also clears isLoading.
        AlertSettings.getInstance().getApiManager().getUserAlerts(UserManager.getInstance().getUser(), this.timestamp, page, false, handler);
    }

    @Subscribe
    public void handleListResponse(GetAlertListEvent event) {
        // The toast and removeDeleted below both need the activity, so an event arriving while the
        // fragment is detached is dropped.
        if (getActivity() == null) {
            return;
        }

        isLoading = false;
        isMore = event.isMoreAvailable();
        swipeRefreshLayout.setRefreshing(false);
        loadingSpinner.setVisibility(View.GONE);

        if (event.getAlerts() != null) {
            // Alerts might be paginated, so keep track of the most recent alert
            long newestAlertTimestamp = 0;
            // Only a response while timestamp is still null scans for the newest effective time in
            // milliseconds; dates that fail to parse are logged and skipped.
            for (Alert event_alert : event.getAlerts()) {
                if (this.timestamp == null) {
                    try {
                        Date effective_date = DateUtils.getDate(event_alert.getTimestamps().getEffective());
                        if (effective_date != null && effective_date.getTime() > newestAlertTimestamp) {
                            newestAlertTimestamp = effective_date.getTime();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // We need to add the previous alerts to the new set and replace the adapter data
            // otherwise we overwrite anything we currently have
            if (this.page > 1) {
                // Earlier items are inserted in front of the new page inside the event's own list,
                // so the merged list is regrouped as a whole; on page 1 the response replaces the
                // list.
                event.getAlerts().addAll(0, adapter.getWrappedAdapter().getItems());
            }

            HashMap<AlertFeedController.DateGroup, List<Alert>> data = AlertFeedController.groupAndSortAlerts(event.getAlerts());

            if (!this.showDeletedAlerts()) {
                data = AlertFeedController.removeDeleted(getActivity(), data);
            }

            // A response with no parseable dates leaves timestamp null, so the next response scans
            // again.
            if (this.timestamp == null && newestAlertTimestamp > 0) {
                this.timestamp = newestAlertTimestamp;
            }

            adapter.getWrappedAdapter().setItems(data);
            // Footers are settled before notifyDataSetChanged, which triggers the observer's
            // checkRecyclerEmpty.
            this.checkFooters(event.isMoreAvailable());

            adapter.notifyDataSetChanged();

            AlertListWrapper meta = new AlertListWrapper();
            meta.setPage(page);
            meta.setTimestamp(timestamp);
            meta.setMoreAvailable(event.isMoreAvailable());

            // The cache stores the adapter's items after filtering, with page, timestamp and the
            // more-available flag in the meta file, which onActivityCreated reads back.
            KryoManager.getInstance().write(MainApplication.getCachePath() + this.getCacheFile(), adapter.getWrappedAdapter().getItems());
            KryoManager.getInstance().write(MainApplication.getCachePath() + this.getCacheMetaFile(), meta);
        } else {
            // A null list is treated as a failed request; isLoading was already cleared above, so
            // a later scroll or refresh can try again.
            Toast.makeText(getActivity(), LocalisationHelper.localise("_MONITOR_ALERT_LOADFAILED_MESSAGE"), Toast.LENGTH_LONG).show();

            setViewVisibility(LIST_API_FAILED);
        }
    }

    @Subscribe
    public void onMonitoredLocationsSynced(LocationsSyncedEvent event) {
        // Any location sync reloads page 1 with the refresh indicator shown.
        swipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**************************************************** Event Handling ***/

    protected void checkFooters(boolean isMore) {
        // At most one loading footer is added; when no more pages exist the footer at index 0 is
        // removed, whatever view it is.
        if (isMore && adapter.getFooterCount() == 0) {
            adapter.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.loading_footer_view, recyclerView, false));
        } else if (!isMore && adapter.getFooterCount() > 0) {
            adapter.removeFooterView(0);
        }
    }

    @Override
    public void onItemClicked(
            int position, Alert alert
    ) {
        Intent intent = new Intent(getActivity(), AlertDetailsActivity.class);
        // The alert reaches AlertDetailsActivity as Kryo bytes under the key "alert"; the result
        // comes back in onActivityResult.
        intent.putExtra("alert", KryoManager.getInstance().asBytes(alert));
        startActivityForResult(intent, REQUEST_EDIT_LOCATION);
    }

    @Override
    public void onClick(
            View v
    ) {
        if (v.getId() == R.id.skip) {
            // Remove the setup card from the adapter
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("skipped_setup_card", true).apply();

            adapter.removeHeaderView(0);
            adapter.notifyDataSetChanged();

            // Re check the feeds content
            checkRecyclerEmpty();
        } else if (v.getId() == R.id.begin) {
            Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
            startActivityForResult(intent, 0);
        } else if(v.getId() == R.id.alert_help){
            // Nothing starts if the intent factory returns null for the page URI.
            Intent helpIntent = UiSettings.getInstance().getIntentFactory().getIntentForPageUri(getActivity(), Uri.parse("cache://pages/31296.json"));
            if (helpIntent != null) {
                startActivity(helpIntent);
            }
        }
    }

    @Views.OnClick(R.id.show_old_alerts)
    public void onShowOldAlertsClick(View view) {
        // Shows the list beneath the old-alerts message; the next checkRecyclerEmpty can hide it
        // again.
        this.setViewVisibility(LIST_ALERTS);
    }

    @Override
    public void onRefresh() {
        // Clear the view if its an error or there are no items
        if (adapter.getWrappedItemCount() == 0 || apiFailedView.getVisibility() == View.VISIBLE) {
            // The spinner only replaces the view when nothing useful is shown; otherwise current
            // items stay visible under the swipe indicator while page 1 reloads.
            setViewVisibility(-1);
        }

        loadFromApi(1);
    }

    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data
    ) {
        // Only successful results act; cancelled ones leave both lists unchanged.
        if (resultCode == Activity.RESULT_OK) {

            if(requestCode == 0) {
                // User has added a location, remove the old view and add the new one

                if (data.hasExtra(SearchLocationActivity.RESULT_LOCATION)) {

                    // The new location is read back from Kryo bytes; the location list lives in
                    // another view of the hosting activity, found by ID, and header 0 of this
                    // adapter is removed.
                    MonitoredLocation newLocation = KryoManager.getInstance().fromBytes(data.getByteArrayExtra(SearchLocationActivity.RESULT_LOCATION), MonitoredLocation.class);

                    adapter.removeHeaderView(0);
                    RecyclerView recyclerView = getActivity()
                            .findViewById(R.id.monitored_location_container)
                            .findViewById(R.id.recycler_view);

                    ((LocationAdapter) ((HeaderViewRecyclerAdapter) recyclerView.getAdapter()).getWrappedAdapter()).addItem(newLocation);

                    adapter.notifyDataSetChanged();
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            } else if(requestCode == REQUEST_EDIT_LOCATION) {

                // When the activity has no location container this result is ignored; otherwise
                // its list is reset from the user's current locations.
                View monitoredLocationContainer = getActivity().findViewById(R.id.monitored_location_container);
                if (monitoredLocationContainer != null) {
                    RecyclerView recyclerView = monitoredLocationContainer.findViewById(R.id.recycler_view);

                    ((LocationAdapter) ((HeaderViewRecyclerAdapter) recyclerView.getAdapter())
                            .getWrappedAdapter()).setItems(
                            UserManager.getInstance().getUser().getLocations()
                    );
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }

        }
    }

    @Views.OnClick(R.id.all_alerts)
    public void onAllAlertsClick(View view) {
        Intent allAlerts = new Intent(getActivity(), AllAlertsActivity.class);
        startActivity(allAlerts);
    }

    /**
     * Cache names are appended to MainApplication.getCachePath(); subclasses return their own so
     * each list keeps separate cache and meta files.
     */
    protected String getCacheFile() {
        return "/alerts";
    }

    protected String getCacheMetaFile() {
        return "/alerts_meta";
    }

    protected String getResponseKey() {
        return "alerts_list";
    }

    /**
     * Returning true keeps deleted alerts; onActivityCreated and handleListResponse both consult
     * this before filling the adapter.
     */
    protected boolean showDeletedAlerts() {
        return true;
    }
}
