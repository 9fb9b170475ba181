/*
 * Keeps monitored locations in one sorted order: tracked before untracked, then by name ignoring
 * case, then by hash code. setItems copies and sorts the list. addItem binary-searches for the
 * sorted slot and skips a location that compares equal. removeItem drops the first entry with an
 * equal identifier, regardless of sort order. None of these notify the RecyclerView, so callers
 * must do it. Taps and long presses are forwarded with the bound position and item.
 */
package com.garmerex.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.hzd.R;
import com.garmerex.view.holder.LocationViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationViewHolder> {

    private static final Comparator<MonitoredLocation> COMPARATOR = new Comparator<MonitoredLocation>() {
        @Override
        public int compare(MonitoredLocation o1, MonitoredLocation o2) {
            //sort first by tracking status, then by name
            int result = (o1.getOptions().isTracked() ? -1 : 0) - (o2.getOptions().isTracked() ? -1 : 0);
            if(result == 0)
                result = String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
            // The hash code tiebreak keeps two different locations with equal name and status from
            // comparing as 0, which addItem would treat as already present.
            if(result == 0)
                result = Integer.compare(o1.hashCode(), o2.hashCode());

            return result;
        }
    };

    private ArrayList<MonitoredLocation> items = new ArrayList<>();

    public ArrayList<MonitoredLocation> getItems() {
        return items;
    }

    private OnItemClickListener<MonitoredLocation> onItemClickListener;
    private OnItemLongClickListener<MonitoredLocation> onItemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener<MonitoredLocation> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<MonitoredLocation> onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public LocationAdapter(List<MonitoredLocation> locations) {
        setItems(locations);
    }

    public void setItems(List<MonitoredLocation> locations) {
        items.clear();
        items.addAll(locations);
        Collections.sort(items, COMPARATOR);
    }

    public void addItem(MonitoredLocation location) {
        // binarySearch needs items sorted by this same comparator, which setItems and addItem
        // maintain.
        int position = Collections.binarySearch(items, location, COMPARATOR);
        if (position >= 0)
            return;

        // A miss returns -(insertion point) - 1, so -3 means insert at index 2.
        items.add(-position - 1, location);
    }

    /**
     * Remove MonitoredLocation that shares the same Identifier with given MonitoredLocation
     */
    public boolean removeItem(MonitoredLocation location) {
        for (Iterator<MonitoredLocation> iterator = items.iterator(); iterator.hasNext();) {
            MonitoredLocation itemLocation = iterator.next();
            // This matches by identifier rather than by the comparator, and stops at the first
            // match.
            if (location.getIdentifier().equals(itemLocation.getIdentifier())) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.monitored_location_item, parent, false);
        return new LocationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final LocationViewHolder holder, final int position) {
        holder.populate(getItems().get(position));

        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard skips positions past the end left by removals made without a rebind.
                if(onItemClickListener != null && position < items.size()){
                    onItemClickListener.onItemClicked(position, items.get(position));
                }
            }
        });

        holder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(onItemLongClickListener != null && position < items.size()) {
                    onItemLongClickListener.onItemLongClicked(position, items.get(position));
                    // Consumed, so no tap follows the long press.
                    return true;
                }
                return false;
            }
        });
    }

}
