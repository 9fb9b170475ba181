/*
 * Binds one monitored location to a card in a RecyclerView list: a location picture, its name, a
 * row of people avatars and a summary line that counts alerts and people. populate rebuilds every
 * child view on each call, because the holder is reused across positions. When contact permission
 * is granted, it reads contact ids from a shared preferences file keyed by the location
 * identifier. Images go through the shared image loader from UiSettings, and click handlers attach
 * to the card root.
 */
package com.garmerex.view.holder;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.Point;
import com.garmerex.hzd.MainApplication;
import com.garmerex.hzd.R;
import com.garmerex.lib.helper.PermissionHelper;
import com.garmerex.lib.helper.ShapeHelper;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.nostra13.universalimageloader.image.FlickrImage;
import com.nostra13.universalimageloader.image.ImageServiceOptions;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class LocationViewHolder extends RecyclerView.ViewHolder
{
	private static final int MAX_DISPLAYED_PEOPLE = 3; // inclusive of contact when it's a user location
	private static final int MAX_DISPLAYED_DISASTERS = 3;
	private LinearLayout alertContainer;
	private LinearLayout peopleContainer;
	private ImageView image;
	private TextView name;
	private TextView summary;
	private View iconContainer;
	private String itemId;
	private View root;

	/**
	 * Caches the child views once so populate can rebind them without repeated lookups; the root
	 * is cast to CardView, so the item layout must have a CardView at its root.
	 */
	public LocationViewHolder(View itemView)
	{
		super(itemView);

		root = itemView;
		image = (ImageView) itemView.findViewById(R.id.image);
		name = (TextView) itemView.findViewById(R.id.name);
		summary = (TextView) itemView.findViewById(R.id.summary);
		iconContainer = itemView.findViewById(R.id.icon_container);
		alertContainer = (LinearLayout) itemView.findViewById(R.id.alert_container);
		peopleContainer = (LinearLayout) itemView.findViewById(R.id.people_container);
		((CardView) itemView).setPreventCornerOverlap(false);
	}

	public void populate(MonitoredLocation location)
	{
		// Both rows are rebuilt from scratch because the holder is recycled; without clearing
		// them, views from the previously bound location would pile up.
		alertContainer.removeAllViews();
		peopleContainer.removeAllViews();
		// The image too: a location without one must not keep the earlier location's picture.
		UiSettings.getInstance().getImageLoader().cancelDisplayTask(image);
		image.setImageDrawable(null);
		name.setText(location.getName());
		// An untracked location gets a picture near the centre of its region. A tracked location
		// gets a picture only when its region is a single Point, and then also gets a "contact
		// you" card in the people row.
		if (!location.getOptions().isTracked()) {
			name.setText(location.getName());
			name.setVisibility(View.VISIBLE);
			if (location.getRegion() != null) {
				LngLatAlt centre = ShapeHelper.calculateCentrePoint(location.getRegion());
				// calculateCentrePoint can return null, and then the image stays cleared.
				if (centre != null) {
					UiSettings.getInstance().getImageLoader().displayImage(new ImageServiceOptions[]{new FlickrImage(centre.getLatitude(), centre.getLongitude())}, image, MainApplication.getLocationImageOptions());
				}
			}
		} else if (location.getRegion() instanceof Point) {
			UiSettings.getInstance().getImageLoader().displayImage(new FlickrImage(((Point) location.getRegion()).getCoordinates().getLatitude(), ((Point) location.getRegion()).getCoordinates().getLongitude()), image, MainApplication.getLocationImageOptions());
			View view = LayoutInflater.from(alertContainer.getContext()).inflate(R.layout.monitored_location_image_overflow_stub, alertContainer, false);
			((TextView) view.findViewById(R.id.overflow)).setText(LocalisationHelper.localise("_MONITOR_CONTACT_YOU"));
			peopleContainer.addView(view);
		}

		String locationUUID = location.getIdentifier();

		Set people = Collections.emptySet();
		Iterator iterator = people.iterator();
		// set up peopleContainer
		// if there is no contact permission then contacts stay an empty set
		if (PermissionHelper.hasPermission(peopleContainer.getContext(), Manifest.permission.READ_CONTACTS)) {
			// Contact ids are stored as a string set under the location identifier; getStringSet
			// returns the empty default when the location has none.
			SharedPreferences prefs = peopleContainer.getContext().getSharedPreferences("contacts", Context.MODE_MULTI_PROCESS);
			people = prefs.getStringSet(locationUUID, Collections.emptySet());
			iterator = people.iterator();
		}

		// Any tracked location starts at slot 1, so the total stays within MAX_DISPLAYED_PEOPLE
		// counting the first slot, and the people overflow the slots left.
		int first = location.getOptions().isTracked() ? 1 : 0;
		for (int i = first; i < MAX_DISPLAYED_PEOPLE; i++) { // 1st user location is the "Contact you" card.
			View view;
			// if it's the last element and there are more
			// add a +x overlay
			if (i == MAX_DISPLAYED_PEOPLE - 1 && first + people.size() > MAX_DISPLAYED_PEOPLE) {
				int remaining = first + people.size() - MAX_DISPLAYED_PEOPLE + 1; // +1 for the slot taken by the overlay
				view = LayoutInflater.from(peopleContainer.getContext()).inflate(R.layout.monitored_location_image_overflow_stub, peopleContainer, false);
				((TextView) view.findViewById(R.id.overflow)).setText("+" + remaining);
			}

			// build display image
			else {
				view = LayoutInflater.from(peopleContainer.getContext()).inflate(R.layout.monitored_location_image_stub, peopleContainer, false);
				// Once the contacts run out, the remaining slots show a placeholder circle, so the
				// loop always adds MAX_DISPLAYED_PEOPLE - first views.
				String contact = iterator.hasNext() ? (String) iterator.next() : null;
				if (contact != null) {
					UiSettings.getInstance().getImageLoader().displayImage(String.format("contact://%s", contact), (ImageView) view, MainApplication.getContactImageOptions());
				} else {
					((ImageView) view).setImageResource(R.drawable.ic_circle);
				}
			}

			peopleContainer.addView(view);
		}

		// The counts use the number of alert settings and the size of the whole people set, not
		// the number of avatars drawn; without contact permission the people count is 0.
		summary.setText(Html.fromHtml(String.format("You are monitoring <b>%d %s</b> and <b>%d %s</b>", location.getSettings().size(), location.getSettings().size() == 1 ? "alert" : "alerts", people.size(), people.size() == 1 ? " person" : " people")));
	}

	public void setOnClickListener(View.OnClickListener listener)
	{
		// The listener is set on the card root, so a tap anywhere on the card triggers it.
		root.setOnClickListener(listener);
	}

	public void setOnLongClickListener(View.OnLongClickListener listener)
	{
		root.setOnLongClickListener(listener);
	}
}
