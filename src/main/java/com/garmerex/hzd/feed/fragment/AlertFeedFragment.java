/*
 * Narrows the shared alert feed to active alerts only. It reuses the parent's caching, grouping
 * and view-state logic, but keeps its own cache files, drops deleted alerts and ignores list
 * events not flagged active-only. Scroll paging is switched off, so each load asks for page 1
 * after wiping the full feed's cache files. A footer and the all-alerts button lead to the
 * complete list, and bus events for incoming notification alerts and synced locations trigger a
 * refresh.
 */
package com.garmerex.hzd.feed.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.controller.handler.ActiveAlertsResponseHandler;
import com.garmerex.hzd.MainApplication;
import com.garmerex.hzd.R;
import com.garmerex.hzd.feed.AllAlertsActivity;
import com.garmerex.lib.event.GetAlertListEvent;
import com.garmerex.lib.event.LocationsSyncedEvent;
import com.garmerex.lib.helper.BusHelper;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.lib.util.Views;
import com.garmerex.model.NotificationAlert;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.util.lib.manager.FileManager;
import com.squareup.otto.Subscribe;

@Views.Injectable
public class AlertFeedFragment extends AllAlertFeedFragment {

    /*************************************************** Lifecycle Methods ***/

    @Override
    public void onActivityCreated(
            Bundle savedInstanceState
    ) {
        super.onActivityCreated(savedInstanceState);

        BusHelper.getInstance().register(this);

        // Clearing the scroll listener installed by the parent's setupPagination means page never
        // advances past 1, so each response replaces the list instead of being merged with earlier
        // pages.
        recyclerView.setOnScrollListener(null);
        getView().findViewById(R.id.all_alerts).setVisibility(View.VISIBLE);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.old_alerts_footer, recyclerView, false);

        view.findViewById(R.id.old_alerts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent allAlerts = new Intent(getActivity(), AllAlertsActivity.class);
                startActivity(allAlerts);
            }
        });


        LocalisationHelper.localise(view);
        // This footer sits at index 0; the empty checkFooters override below keeps the parent from
        // removing it as footer 0 when a response reports no more pages.
        adapter.addFooterView(view);
        // The parent turns deletion off while building the adapter; this re-enables it for the
        // active list only.
        adapter.getWrappedAdapter().setDeleteAllowed(true);
    }

    @Override
    public void onDestroy() {
        BusHelper.getInstance().unregister(this);

        super.onDestroy();
    }

    /********************************************************** Behaviour ***/


    @Override
    protected void checkRecyclerEmpty() {
        super.checkRecyclerEmpty();
    }

    @Override
    protected void loadFromApi(int page) {
        if (page == 1) {
            this.timestamp = null;
        }

        this.page = page;
        isLoading = true;

        // Clears the cache files of the full alert list
        FileManager.getInstance().removeFile(MainApplication.getCachePath() + super.getCacheFile());
        // super.getCacheFile() and super.getCacheMetaFile() call the parent's implementations
        // directly, so these remove the full feed's "/alerts" files, not this class's own cache,
        // and the full feed finds an empty cache and requests page 1 when it is next created.
        FileManager.getInstance().removeFile(MainApplication.getCachePath() + super.getCacheMetaFile());
        ActiveAlertsResponseHandler handler = new ActiveAlertsResponseHandler();
        // isLoading stays true until handleListResponse clears it when the result arrives as a
        // GetAlertListEvent.
        AlertSettings.getInstance().getApiManager().getUserAlerts(UserManager.getInstance().getUser(), this.timestamp, 0, 50, true, handler);
    }

    @Subscribe
    public void onAlertReceived(NotificationAlert alert) {
        // Any notification alert posted on the bus shows the refresh indicator and reloads page 1
        // through the parent's onRefresh.
        swipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    /************************************************** Response Handling ***/

    @Subscribe
    @Override
    public void handleListResponse(GetAlertListEvent event) {

        // Every list event on the bus reaches this method; only those flagged active-only update
        // this list, so responses for the full feed leave it unchanged.
        if (event.isActiveOnly()) {
            super.handleListResponse(event);
        }
    }

    @Subscribe
    @Override
    public void onMonitoredLocationsSynced(LocationsSyncedEvent event) {
        super.onMonitoredLocationsSynced(event);
    }

    /********************************************************** Pagination ***/

    @Override
    protected void checkFooters(boolean hasMore) {

    }

    /**
     * Separate cache names keep the active list from overwriting the full feed's cached list and
     * paging meta.
     */
    @Override
    protected String getCacheFile() {
        return "/active_alerts";
    }

    @Override
    protected String getCacheMetaFile() {
        return "/active_alerts_meta";
    }

    @Override
    protected String getResponseKey() {
        return "active_alerts_list";
    }

    /**
     * Returning false makes the parent strip deleted alerts through
     * AlertFeedController.removeDeleted, both when reading the cache and on each response.
     */
    @Override
    protected boolean showDeletedAlerts() {
        return false;
    }
}
