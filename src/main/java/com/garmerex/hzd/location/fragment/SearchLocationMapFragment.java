/*
 * A map fragment that lets the user pick a point by tapping the map or finishing a marker drag,
 * reverse-geocodes that point and passes the first address whose country code contains "GB" to a
 * registered listener. The flags userGesturesEnabled and allowSelectLocationByTouch are applied by
 * configureMap, which runs in onStart and again whenever either setter changes a flag. A tap and a
 * finished drag both go through onMapClick, which shows a progress dialog held in the progress
 * field until the geocoding reply or onDestroy dismisses it.
 */
package com.garmerex.hzd.location.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.widget.Toast;

import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.geocoding.GeocodingTask;

public class SearchLocationMapFragment extends SupportMapFragment implements
		GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener {

	/**
	 * Receives the first geocoded address for the chosen point, and only when that address passes
	 * the country check in onMapClick.
	 */
	public interface OnPinSelected {
		void onPinLanded(Address address);
	}

	/**
	 * Null until setOnPinSelectedListener is called.
	 */
	private OnPinSelected onPinSelectedListener;

	public Boolean getUserGesturesEnabled() {
		return userGesturesEnabled;
	}

	public Boolean getAllowSelectLocationByTouch() {
		return allowSelectLocationByTouch;
	}

	/**
	 * Defaults give a pannable map that ignores taps until setAllowSelectLocationByTouch(true) is
	 * called.
	 */
	private Boolean userGesturesEnabled = true;
	private Boolean allowSelectLocationByTouch = false;

	public void setOnPinSelectedListener(OnPinSelected l) {
		onPinSelectedListener = l;
	}

	/**
	 * Dialog from the most recent onMapClick; each tap replaces it with a new one.
	 */
	private ProgressDialog progress;

	@Override
	public void onStart() {
		super.onStart();
		configureMap();
	}

	private void configureMap() {
		// The map arrives asynchronously, so the flags are read when onMapReady runs, not when
		// configureMap is called; each call queues another pass with the values current at that
		// time.
		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				map.getUiSettings().setZoomControlsEnabled(false);
				map.getUiSettings().setAllGesturesEnabled(
						userGesturesEnabled);
				if (allowSelectLocationByTouch) {
					map.setOnMapClickListener(SearchLocationMapFragment.this);
					map.setOnMarkerDragListener(SearchLocationMapFragment.this);
				} else {
					map.setOnMapClickListener(null);
					map.setOnMarkerDragListener(null);
				}

			}
		});

	}

	@Override
	public void onDestroy() {
		// A geocoding reply may come after the screen is gone (rotation or back): the dialog goes
		// with the screen, so the reply's dismiss finds nothing to remove.
		if (progress != null) {
			progress.dismiss();
		}
		super.onDestroy();
	}

	public void setAllowSelectLocationByTouch(boolean allowSelect) {
		allowSelectLocationByTouch = allowSelect;
		configureMap();
	}

	public void setUserGesturesEnabled(Boolean userGesturesEnabled) {
		this.userGesturesEnabled = userGesturesEnabled;
		configureMap();
	}

	@Override
	public void onMapClick(LatLng latLng) {
		final Context context = this.getActivity();
		progress = new ProgressDialog(context);
		progress.setMessage(LocalisationHelper
				.localise("_SEARCH_MAP_LOCATION"));
		progress.show();
		// The lookup runs asynchronously; the listener below runs when it finishes and shows its
		// toasts on the captured context.
		Bearing.with(context).geocode(latLng.latitude, latLng.longitude)
				.listen(new GeocodingTask.Listener() {
					@Override
					public void onSuccess(List<Address> addresses) {
						if (progress != null) {
							progress.dismiss();
						}
						// Only addresses in the UK are accepted
						if (onPinSelectedListener != null && addresses.size() > 0 && addresses.get(0).getCountryCode() != null && addresses.get(0).getCountryCode().contains("GB")) {
							onPinSelectedListener.onPinLanded(addresses.get(0));
						} else if (addresses.size() < 1) {
							onFailure();
						} else {
							Toast.makeText(context, LocalisationHelper.localise("_ADD_LOCATION_UK_ONLY"), Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure() {
						if (progress != null) {
							progress.dismiss();
						}
						Toast.makeText(context, LocalisationHelper
										.localise("_SEARCH_MAP_NO_RESULTS"),
								Toast.LENGTH_LONG).show();
					}
				}).start();
	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// A dropped marker is geocoded at its new position exactly as a tap there would be.
		onMapClick(marker.getPosition());
	}
}
