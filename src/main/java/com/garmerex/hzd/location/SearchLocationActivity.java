/*
 * Lets the user pick a place, either from search results or by dropping a pin on the map. The
 * choice is drawn with a marker and, for search picks, a 20-sided region around it, and survives
 * recreation through the saved pin. Accepting an address builds a monitored location with default
 * settings, refuses duplicates, and otherwise launches AddPeopleActivity. That screen's OK result
 * is handed back up, and its cancel closes this screen too. A correction card shows on each create
 * until its accept button is tapped, and the search fragment is hidden while Play services is
 * unavailable.
 */
package com.garmerex.hzd.location;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.garmerex.alerts.lib.util.AddressFormatter;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.geojson.FeatureCollection;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.Point;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.fragment.SearchLocationFragment;
import com.garmerex.hzd.location.fragment.SearchLocationMapFragment;
import com.garmerex.hzd.signup.fragment.AddFirstLocationFragment;
import com.garmerex.lib.AnnotationColor;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.helper.ShapeHelper;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.util.Views;
import com.garmerex.maps.util.GeoJsonMapUtils;
import com.garmerex.maps.util.MapUtils;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

@Views.Injectable
public class SearchLocationActivity extends AppCompatActivity implements SearchLocationFragment.OnSearchEventListener, SearchLocationMapFragment.OnPinSelected
{
	// --- Constants ---

	private static final String FLAG_CARD_DISMISSED = "card_dismissed";
	/**
	 * Request code for AddPeopleActivity, checked in onActivityResult.
	 */
	private static final int REQUEST_NEW_LOCATION = 0;
	/**
	 * These three values are the camera target and zoom used by resetZoom.
	 */
	public static final int DEFAULT_MAP_ZOOM = 5;
	public static final double DEFAULT_MAP_LATITUDE = 55;
	public static final double DEFAULT_MAP_LONGITUDE = -4;
	/**
	 * Key for the Kryo bytes of a location, used both for sending to AddPeopleActivity and in the
	 * results that come back.
	 */
	public static final String RESULT_LOCATION = "result_monitored_location";

	// --- Members ---

	private SearchLocationMapFragment mapFragment;
	private SearchLocationFragment searchFragment;

	@Views.InjectView(R.id.fade)
	private View fade;

	private FeatureCollection fips;

	/**
	 * Last picked point, with its formatted address in the extras under "address"; it is kept
	 * across recreation by onSaveInstanceState.
	 */
	private Location currentPin;

	@Views.InjectView(R.id.correct_card_container)
	private View correctCardContainer;

	@Views.InjectView(R.id.accept)
	private TextView accept;

	// --- Lifecycle Methods ---

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_map_view);
		Views.inject(this);
		LocalisationHelper.localise(this);

		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		if (savedInstanceState == null)
		{
			searchFragment = (SearchLocationFragment) Fragment.instantiate(this, SearchLocationFragment.class.getName(), getIntent().getExtras());
			mapFragment = (SearchLocationMapFragment) Fragment.instantiate(this, SearchLocationMapFragment.class.getName(), null);

			resetZoom(false, false);

			this.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_holder, searchFragment)
				.replace(R.id.map_view, mapFragment)
				.commit();
		}
		else
		{
			// On recreate both fragments were restored by the fragment manager and are found by
			// their container ids.
			searchFragment = (SearchLocationFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
			mapFragment = (SearchLocationMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.map_view);

			if (savedInstanceState.containsKey("pin"))
			{
				currentPin = savedInstanceState.getParcelable("pin");
			}

			// A restored pin gets only its marker, titled with the stored address, and a zoom to
			// 13; the region is not redrawn.
			if (currentPin != null)
			{
				mapFragment.getMapAsync(
				new OnMapReadyCallback()
				{
					@Override public void onMapReady(GoogleMap googleMap)
					{
						// Skips drawing when the activity is finishing or the map view has no
						// width yet (right edge at 0).
						if (!SearchLocationActivity.this.isFinishing() && SearchLocationActivity.this.mapFragment.getView().getRight() > 0)
						{
							googleMap.clear();

							Marker marker = GeoJsonMapUtils.addPointToMap(googleMap, new Point(currentPin.getLongitude(), currentPin.getLatitude()), AnnotationColor.MONITORED_LOCATION.getHue());
							marker.setTitle(currentPin.getExtras().getString("address"));
							googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentPin.getLatitude(), currentPin.getLongitude()), 13f));
						}
					}
				});
			}
		}

		// Listeners are set on every create because restored fragments are new instances without
		// them.
		searchFragment.setOnSearchEventListener(this);

		mapFragment.setOnPinSelectedListener(this);
		mapFragment.setAllowSelectLocationByTouch(true);

		// The default result is canceled, so leaving by back reports a cancel.
		setResult(RESULT_CANCELED);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored flag is true only after the card's accept button was tapped. Until then the
		// card shows on every create.
		Boolean isCardDismissed = preferences.getBoolean(FLAG_CARD_DISMISSED, false);

		if (isCardDismissed == false)
		{
			startCorrectCard();
		}
	}

	@Override protected void onResume()
	{
		super.onResume();

		// Checked on every resume: when it is missing, search is hidden and an error dialog is
		// shown, and cancelling that dialog closes the screen.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == com.google.android.gms.common.ConnectionResult.SUCCESS)
		{
			getSupportFragmentManager().beginTransaction().show(searchFragment).commit();
		}
		else
		{
			getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
			GooglePlayServicesUtil.showErrorDialogFragment(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this), SearchLocationActivity.this, 1, new DialogInterface.OnCancelListener()
			{
				@Override public void onCancel(DialogInterface dialogInterface)
				{
					finish();
				}
			});
		}
	}

	@Override protected void onSaveInstanceState(Bundle outState)
	{
		// The pin is saved only when set; onCreate checks for the key before reading it.
		if (currentPin != null)
		{
			outState.putParcelable("pin", currentPin);
		}

		super.onSaveInstanceState(outState);
	}

	@Override public void onSearchItemClick(android.location.Address address)
	{
		String addressString = new AddressFormatter(address).includeAllLines().build();

		Bundle args = new Bundle();
		args.putString("address", addressString);

		currentPin = new Location("");
		currentPin.setExtras(args);
		currentPin.setLatitude(address.getLatitude());
		currentPin.setLongitude(address.getLongitude());

		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the keyboard, using the fade view's window token.
		inputManager.hideSoftInputFromWindow(fade.getWindowToken(), 0);

		// Built before the async map call and declared final so that the callback can use it.
		final GeoJsonObject region = ShapeHelper.createMultiSidedGon(20, currentPin.getLatitude(), currentPin.getLongitude(), 1609);

		mapFragment.getMapAsync(
		new OnMapReadyCallback()
		{
			@Override public void onMapReady(GoogleMap googleMap)
			{
				if (!SearchLocationActivity.this.isFinishing() && SearchLocationActivity.this.mapFragment.getView().getRight() > 0)
				{
					googleMap.clear();

					GeoJsonMapUtils.addToMap(googleMap, region, AnnotationColor.DEFAULT.getColor());

					MapUtils.zoomToLocation(googleMap, currentPin, 13f, true);

					MarkerOptions options = new MarkerOptions();

					options.position(new LatLng(currentPin.getLatitude(), currentPin.getLongitude()));

					googleMap.addMarker(options);

					// The fade is hidden only after the map has been redrawn.
					SearchLocationActivity.this.onLiveResultsEnded();
				}
			}
		});
	}

	/**
	 * Moves the camera to the default target, and clears the map only when clearMap is true.
	 */
	public void resetZoom(final boolean animate, final boolean clearMap)
	{
		mapFragment.getMapAsync(
		new OnMapReadyCallback()
		{
			@Override public void onMapReady(GoogleMap googleMap)
			{
				if (!SearchLocationActivity.this.isFinishing() && SearchLocationActivity.this.mapFragment.getView().getRight() > 0)
				{
					googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(DEFAULT_MAP_LATITUDE, DEFAULT_MAP_LONGITUDE), DEFAULT_MAP_ZOOM));

					if (clearMap)
					{
						googleMap.clear();
					}
				}
			}
		});
	}

	/*UI Events*/

	@Override public void onLiveResultsBegan()
	{
		// Hides the card without storing a dismissal, so it comes back on the next create.
		if (correctCardContainer.getVisibility() == View.VISIBLE)
		{
			correctCardContainer.setVisibility(View.GONE);
		}

		fade.setVisibility(View.VISIBLE);
	}

	@Override public void onLiveResultsEnded()
	{
		fade.setVisibility(View.GONE);
	}

	@Override public void onBackPressed()
	{
		// The search fragment gets the back press first; the activity goes back only when it
		// returns false.
		if (searchFragment.handleBackPress() == false)
		{
			super.onBackPressed();
		}
	}

	@Override public void onAddressAccepted(Address address)
	{
		MonitoredLocation location = MonitoredLocationHelper.createMonitoredLocationFromAddress(address);
		MonitoredLocationHelper.addDefaultSettingsToLocation(location);

		// A duplicate sends the search fragment back to its search dialog instead of opening the
		// people flow.
		if (MonitoredLocationHelper.isDuplicate(location))
		{
			Toast.makeText(this, LocalisationHelper.localise("_MONITOR_ADDRESS_ALREADY_ADDED"), Toast.LENGTH_SHORT).show();
			searchFragment.transitionToSearchDialog();
		}
		else
		{
			Intent intent = new Intent(this, AddPeopleActivity.class);

			intent.putExtra(RESULT_LOCATION, KryoManager.getInstance().asBytes(location));
			// The first-location flag is passed on so that AddPeopleActivity picks the matching
			// finish step.
			intent.putExtra(AddFirstLocationFragment.KEY_IS_FIRST_LOCATION, getIntent().getBooleanExtra(AddFirstLocationFragment.KEY_IS_FIRST_LOCATION, false));

			startActivityForResult(intent, REQUEST_NEW_LOCATION);
		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			// An OK result without the location extra leaves this screen open; any cancel,
			// including a failed sync there, closes it with a cancel.
			if (requestCode == REQUEST_NEW_LOCATION && data.hasExtra(RESULT_LOCATION))
			{
				Intent intent = new Intent();
				// The location extra is copied across unchanged under the same key.
				intent.putExtra(RESULT_LOCATION, data.getSerializableExtra(RESULT_LOCATION));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override public void onPinLanded(Address address)
	{
		if (correctCardContainer.getVisibility() == View.VISIBLE)
		{
			correctCardContainer.setVisibility(View.GONE);
		}

		// Reuses onSearchItemClick to store the pin and redraw the map, then shows the accept
		// dialog for the landed address.
		searchFragment.setSelectedAddress(address);
		onSearchItemClick(address);
		searchFragment.transitionToAcceptDialog(address);
	}

	private void startCorrectCard()
	{
		correctCardContainer.setVisibility(View.VISIBLE);

		accept.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				correctCardContainer.setVisibility(View.GONE);
				// Stores the flag that onCreate checks, so later creates skip the card.
				PreferenceManager.getDefaultSharedPreferences(SearchLocationActivity.this).edit().putBoolean(FLAG_CARD_DISMISSED, true).apply();
			}
		});
	}
}
