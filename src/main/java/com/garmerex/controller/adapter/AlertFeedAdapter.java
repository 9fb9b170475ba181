/*
 * Flattens the grouped alert map into one list for a RecyclerView and records a view type for each
 * position: the section's bit plus header and footer flags. Sections are walked in the map's
 * iteration order, and an empty section adds no rows. The first row of a section gets the header
 * flag and the last gets the footer flag, and the holder receives that combined type when it is
 * created. A long press can offer a delete menu, which records the alert id, removes the row,
 * regroups the rest and rebuilds both the list and the types.
 */
package com.garmerex.controller.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.model.Alert;
import com.garmerex.controller.AlertFeedController;
import com.garmerex.hzd.R;
import com.garmerex.view.holder.AlertViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertFeedAdapter extends RecyclerView.Adapter<AlertViewHolder> {

    public static boolean GENERATE_DUMMY_ALERTS = false;

    /**
     * The flags sit above every section bit, so one int carries both: the only alert of today is
     * 0x1 | 0x20000 | 0x40000 = 0x60001.
     */
    public static final int VIEW_TYPE_NORMAL = 0x10000;
    public static final int VIEW_TYPE_HEADER = 0x20000;
    public static final int VIEW_TYPE_FOOTER = 0x40000;

    /**
     * Keyed by adapter position; it must be cleared and refilled in step with items.
     */
    private SparseIntArray viewTypes = new SparseIntArray(1);
    private ArrayList<Alert> items;

    boolean isDeleteAllowed = true;

    public ArrayList<Alert> getItems() {
        return items;
    }

    public AlertFeedAdapter(HashMap<AlertFeedController.DateGroup, List<Alert>> hierarchy) {

        this.items = new ArrayList<>();

        addItemsInternal(hierarchy);
    }

    public SparseIntArray getViewTypes() {
        return viewTypes;
    }

    private OnItemClickListener<Alert> onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<Alert> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public boolean isDeleteAllowed() {
        return isDeleteAllowed;
    }

    public void setDeleteAllowed(boolean deleteAllowed) {
        isDeleteAllowed = deleteAllowed;
    }

    /**
     * Appends after the existing rows and continues positions from the current size, so a section
     * that is added again gets a second header.
     */
    public void addItems(HashMap<AlertFeedController.DateGroup, List<Alert>> hierarchy){
        addItemsInternal(hierarchy);
    }

    public void setItems(HashMap<AlertFeedController.DateGroup, List<Alert>> hierarchy){
        this.items.clear();
        this.viewTypes.clear();
        addItems(hierarchy);
    }

    private void addItemsInternal(HashMap<AlertFeedController.DateGroup, List<Alert>> hierarchy){
        for(Map.Entry<AlertFeedController.DateGroup, List<Alert>> entry : hierarchy.entrySet()){
            AlertFeedController.DateGroup group = entry.getKey();
            List<Alert> alerts = entry.getValue();
            int alertsCount = alerts.size();

            for(int i = 0; i < alertsCount; i++){
                // A section holding one alert gets both flags on the same row.
                int type = group.getBitValue();
                if(i == 0)
                    type |= VIEW_TYPE_HEADER;
                if(i == (alertsCount - 1))
                    type |= VIEW_TYPE_FOOTER;

                // The key is read before the add, so it equals the new row's index.
                viewTypes.put(items.size(), type);
                items.add(alerts.get(i));

            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // SparseIntArray returns 0 for a position that was never put.
        return viewTypes.get(position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_item, parent, false);
        // The combined type goes to the holder, which is created per view type.
        return new AlertViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(final AlertViewHolder holder, final int position) {
        holder.populate(getItems().get(position));

        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    // position is fixed at bind time, so this relies on every row being rebound
                    // whenever positions change.
                    onItemClickListener.onItemClicked(position, items.get(position));
                }
            }
        });

        // When deleting is not allowed, no long-click listener is set during this bind.
        if(isDeleteAllowed()) {
            holder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    PopupMenu menu = new PopupMenu(v.getContext(), v.findViewById(R.id.description));
                    menu.getMenuInflater().inflate(R.menu.menu_delete, menu.getMenu());
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.delete) {
                                // Only the key matters here: removeDeleted checks that the id is
                                // present and ignores the empty value. The id is persisted first,
                                // then the row is removed, the rest regrouped under their headings
                                // and everything is rebound so listeners capture fresh positions.
                                SharedPreferences prefs = v.getContext().getSharedPreferences("deleted_alerts", Context.MODE_PRIVATE);
                                prefs.edit()
                                        .putString(getItems().get(position).getId(), "")
                                        .apply();
                                // setItems clears and refills items and viewTypes from the map
                                // built from the copy.
                                getItems().remove(position);
                                setItems(AlertFeedController.groupAndSortAlerts(new ArrayList<>(getItems())));
                                // This is a full refresh because neighbouring rows may gain or
                                // lose their header and footer flags.
                                notifyDataSetChanged();
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });

                    menu.show();

                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    return true;
                }
            });
        }
    }

}
