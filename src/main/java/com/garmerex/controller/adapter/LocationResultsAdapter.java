/*
 * Shows a list of Address results and reports a tapped row's position and address to the listener.
 * setItems replaces the content with the given collection's entries, and clear empties it; neither
 * notifies the RecyclerView, so the caller must.
 */
package com.garmerex.controller.adapter;

import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.hzd.R;
import com.garmerex.view.holder.LocationResultHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Simple adapter for showing results from Geocoder
 */

public class LocationResultsAdapter extends RecyclerView.Adapter<LocationResultHolder> {

    private List<Address> items = new ArrayList<>();

    /**
     * This is a raw type, so the address reaches the listener typed as Object.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public List<Address> getItems() {
        return items;
    }

    @Override
    public LocationResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationResultHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.location_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LocationResultHolder holder, final int position) {
        holder.populate(getItem(position));

        // The listener goes on the row's root view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null) {
                    // The address is looked up by the position captured at bind time.
                    onItemClickListener.onItemClicked(position, getItem(position));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(Collection<Address> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public Address getItem(int position) {
        return items.get(position);
    }

    public void clear() { items.clear(); }
}
