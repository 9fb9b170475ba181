/*
 * Shows the device's current position on a map, with its coordinates and a looked-up street
 * address, and lets the user share them as text. onActivityCreated adds or reuses the child map
 * fragment and registers on the bus, and onResume asks for fine location permission or subscribes
 * to the location tracker. Fixes then arrive as CurrentLocationUpdatedEvent. The first fix swaps
 * the progress view for the location view and reveals the share item. The location view's
 * visibility is the shared state that says whether a fix has been shown.
 */
package com.garmerex.hzd.whereami;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garmerex.alerts.lib.util.AddressFormatter;
import com.garmerex.geojson.Point;
import com.garmerex.hzd.R;
import com.garmerex.lib.AnnotationColor;
import com.garmerex.lib.event.CurrentLocationUpdatedEvent;
import com.garmerex.lib.helper.BusHelper;
import com.garmerex.lib.helper.PermissionHelper;
import com.garmerex.lib.manager.LocationTracker;
import com.garmerex.lib.util.Views;
import com.garmerex.maps.util.GeoJsonMapUtils;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

import java.util.List;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.geocoding.GeocodingTask;
import net.atomcode.bearing.location.Accuracy;

@Views.Injectable
public class WhereAmIFragment extends Fragment
{
	/**
	 * Tag for the child map fragment, so after recreation the restored instance is found instead
	 * of a second one being added.
	 */
	private static final String MAP_TAG = "MAP";

	/**
	 * Set only once the menu is created, so it can still be null when a location update arrives.
	 */
	private MenuItem mShareAction;

	private SupportMapFragment mMapFragment;

	/**
	 * The progress view shows until the first fix; the location view's GONE state means no fix has
	 * been shown yet.
	 */
	@Views.InjectView(R.id.progress) private View mProgressLayout;
	@Views.InjectView(R.id.location) private View mLocationLayout;

	@Views.InjectView(R.id.coordinates) private TextView mCoordinatesTextView;
	@Views.InjectView(R.id.address) private TextView mAddressTextView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu is never called and the share item never exists.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.whereami_view, container, false);

		Views.inject(this, view);

		LocalisationHelper.localise(view);

		// Every new view starts in the waiting state, and the first location event swaps these
		// two.
		mLocationLayout.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);

		// The address stays hidden until geocoding returns at least one address.
		mAddressTextView.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_share, menu);

		// Hidden until the first fix, which shows it
		mShareAction = menu.findItem(R.id.menu_item_share);
		// The null check covers a menu built before the view exists, and the menu is built again
		// after a fix, where the item comes back visible.
		mShareAction.setVisible(mLocationLayout != null && mLocationLayout.getVisibility() == View.VISIBLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_item_share)
		{
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// The share text is the address, the localised label and the coordinates joined by
			// spaces, taken from whatever the two text views hold at that moment.
			sendIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s %s", mAddressTextView.getText().toString(), LocalisationHelper.localise("_WHEREAMI_SHARE_COORDINATES"), mCoordinatesTextView.getText().toString()));
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, LocalisationHelper.localise("Share via")));
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// On recreation the child fragment manager restores the map fragment, so it is looked up
		// by tag first.
		mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP_TAG);

		// If we needed to create the fragment now, it means we're loading it for the first time...
		if (mMapFragment == null)
		{
			mMapFragment = new SupportMapFragment();

			// replace keeps a single map inside the R.id.map container.
			getChildFragmentManager().beginTransaction().replace(R.id.map, mMapFragment, MAP_TAG).commit();
		}

		// Bus registration runs until onDestroy, which is longer than the tracker subscription
		// that runs from onResume to onPause.
		BusHelper.getInstance().register(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// This is checked on every resume. A missing permission triggers request code 1, and a
		// grant for that code subscribes in onRequestPermissionsResult.
		if (!PermissionHelper.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION))
		{
			PermissionHelper.doPermissionCheck(this, Manifest.permission.ACCESS_FINE_LOCATION, 1, null);
		}
		else
		{
			LocationTracker.getInstance().subscribe(Accuracy.HIGH, this);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Location updates stop whenever the fragment leaves the foreground and restart in
		// onResume.
		LocationTracker.getInstance().unsubscribe(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An interrupted request delivers no results
		if (grantResults.length == 0)
		{
			return;
		}

		// Only one permission is ever requested, so only the first result is read.
		switch (grantResults[0])
		{
			case PackageManager.PERMISSION_GRANTED:

				// Code 1 starts the tracker subscription, and code 2 re-runs the
				// centre-on-location action.
				switch (requestCode)
				{
					case 1:

						LocationTracker.getInstance().subscribe(Accuracy.HIGH, this);

						break;

					case 2:

						onLocationClicked(null);
						break;
				}

				break;

			case PackageManager.PERMISSION_DENIED:

				// A denial closes the whole host activity, not just this fragment.
				getActivity().finish();

				break;
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// This is paired with Views.inject in onCreateView.
		Views.reset(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// This is paired with the register call in onActivityCreated.
		BusHelper.getInstance().unregister(this);
	}

	@Views.OnClick(R.id.location)
	public void onLocationClicked(View v)
	{
		if (!PermissionHelper.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION))
		{
			PermissionHelper.doPermissionCheck(this, Manifest.permission.ACCESS_FINE_LOCATION, 1, null);
		}
		else
		{
			// This is null before any fix, and centreLocation then does nothing.
			Location location = LocationTracker.getInstance().getLastLocation();

			centreLocation(location);
		}
	}

	/**
	 * Pans the map to the given location once the map is ready, ignoring null.
	 */
	private void centreLocation(final Location location)
	{
		if (location == null)
		{
			return;
		}

		mMapFragment.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(GoogleMap map)
			{
				// Reusing the current zoom keeps any zoom the user chose, unlike the fixed zoom of
				// 15 on the first fix.
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), map.getCameraPosition().zoom));
			}
		});
	}

	@Subscribe
	public void onCurrentLocationUpdated(CurrentLocationUpdatedEvent event)
	{
		// Any error other than ERROR_NONE shows a toast and leaves the map, marker and texts as
		// they were.
		if (event.hasError())
		{
			Toast.makeText(getActivity(), LocalisationHelper.localise("_WHEREAMI_ERROR_LOCATION_SERVICES_DISABLED"), Toast.LENGTH_LONG).show();

			return;
		}

		// getMLocation is the Lombok getter generated for the mLocation field.
		final Location location = event.getMLocation();

		if (location == null)
		{
			return;
		}

		mMapFragment.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(final GoogleMap map)
			{
				// The screen has gone or is going away, or the map has not been laid out
				if (getActivity() == null || getActivity().isFinishing() || mMapFragment.getView().getRight() <= 0)
				{
					return;
				}

				// Only the first fix jumps straight to zoom 15 and reveals the location view and
				// share item; later fixes animate via centreLocation and keep the zoom.
				if (mLocationLayout.getVisibility() == View.GONE)
				{
					mLocationLayout.setVisibility(View.VISIBLE);
					mProgressLayout.setVisibility(View.GONE);

					if (mShareAction != null)
					{
						mShareAction.setVisible(true);
					}

					map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
				}
				else
				{
					centreLocation(location);
				}

				// With the default six decimals, 51.5 and -0.12 become "51.500000, -0.120000".
				mCoordinatesTextView.setText(String.format("%f, %f", location.getLatitude(), location.getLongitude()));

				// Clearing first leaves exactly one marker, at the latest fix.
				map.clear();

				// The GeoJSON Point takes longitude first, the reverse of LatLng's order.
				GeoJsonMapUtils.addPointToMap(map, new Point(location.getLongitude(), location.getLatitude()), AnnotationColor.ALERT.getHue());

				// Each location update starts its own asynchronous reverse geocode.
				Bearing.with(getActivity()).geocode(location).listen(new GeocodingTask.Listener()
				{
					@Override
					public void onSuccess(List<Address> addresses)
					{
						// An empty result keeps the address as it was, hidden or showing an
						// earlier address.
						if (addresses.isEmpty())
						{
							return;
						}

						// The view may already have been reset by onDestroyView when this late
						// callback arrives.
						if (mAddressTextView != null)
						{
							mAddressTextView.setVisibility(View.VISIBLE);
							mAddressTextView.setText(new AddressFormatter(addresses.get(0)).includeAllLines().build());
						}
					}

					@Override
					public void onFailure()
					{
						// On failure only a toast shows, and any earlier address text stays.
						Toast.makeText(getActivity(), LocalisationHelper.localise("_WHEREAMI_NO_ADDRESS"), Toast.LENGTH_LONG).show();
					}
				}).start();
			}
		});
	}
}
