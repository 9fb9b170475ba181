/*
 * Holder for one address search result; a helper decides how the address fills the title and
 * detail text views.
 */
package com.garmerex.view.holder;

import android.location.Address;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.hzd.R;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.util.Views;

@Views.Injectable
public class LocationResultHolder extends RecyclerView.ViewHolder
{
    /**
     * Both views are filled by Views.inject in the constructor and stay null before it runs.
     */
    @Views.InjectView(R.id.title) private TextView title;
    @Views.InjectView(R.id.address) private TextView address;

    public LocationResultHolder(View view)
    {
        super(view);

        Views.inject(this, view);
    }

    public void populate(Address item)
    {
        // The two views and the address are handed to MonitoredLocationHelper, which decides what
        // text each view gets.
        MonitoredLocationHelper.handleAddressTextViews(title, address, item);
    }
}
