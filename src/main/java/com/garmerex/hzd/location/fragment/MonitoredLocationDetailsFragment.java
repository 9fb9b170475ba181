/*
 * Shows and edits one monitored location. The location arrives as Kryo bytes in the arguments or
 * the saved state, and the fragment decodes it into a working copy. It then fills the header map
 * and photo, the radius slider, the nickname and the linked contacts. Edits change that copy in
 * place; onPause hands it to UserManager.updateLocation and onSaveInstanceState serialises it
 * again. Contacts are stored apart from the location, as a string set of internal ids in the
 * "contacts" shared preferences keyed by the location identifier. The showingMap and mapOnly flags
 * drive both the header's photo/map visibility and the options menu.
 */
package com.garmerex.hzd.location.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.Point;
import com.garmerex.hzd.MainApplication;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.MapDetailActivity;
import com.garmerex.hzd.location.MonitoredLocationNotificationsActivity;
import com.garmerex.lib.AnnotationColor;
import com.garmerex.lib.event.MonitoredLocationChangedEvent;
import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.lib.helper.BusHelper;
import com.garmerex.lib.helper.PermissionHelper;
import com.garmerex.lib.helper.ShapeHelper;
import com.garmerex.lib.manager.ContactManager;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.lib.util.Views;
import com.garmerex.maps.util.GeoJsonMapUtils;
import com.garmerex.maps.util.MapUtils;
import com.garmerex.storm.LanguageSettings;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.view.PersistentToast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.helper.FlickrServiceHelper;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.callumtaylor.asynchttp.obj.ConnectionInfo;

/**
 * The five tappable views set up in onViewCreated all route to onClick, which dispatches on the
 * view id; the injected fields are read only after Views.inject runs in onViewCreated.
 */
@Views.Injectable
public class MonitoredLocationDetailsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Key for the location's Kryo bytes, used in the argument bundle, the saved state, the
	 * settings intent and the settings result.
	 */
	public static final  String EXTRA_LOCATION        = "location";
	public static final  String EXTRA_LOCATION_INDEX  = "location_index";
	public static final  String RADIUS_DIALOG         = "radius_dialog";
	public static final  String NICKNAME_DIALOG       = "nickname_dialog";
	public static final  String DISPLAY_MODE_KEY      = "display_mode";
	public static final  int    DISPLAY_MODE_ALL      = 0;
	public static final  int    DISPLAY_MODE_NO_NOTIFICATIONS = 1;

	@Views.InjectView(R.id.collapsing_toolbar)
	protected CollapsingToolbarLayout collapsingToolbarLayout;
	
	@Views.InjectView(R.id.header_image)
	private ImageView        headerImage;
	@Views.InjectView(R.id.header_map)
	private FrameLayout      headerMapView;
	@Views.InjectView(R.id.contact_container)
	private LinearLayout     contactContainer;
	@Views.InjectView(R.id.nick_name)
	private TextView         nickNameTextView;
	@Views.InjectView(R.id.radius_group)
	private LinearLayout     radiusGroup;
	@Views.InjectView(R.id.radius)
	private TextView         radiusTextView;
	@Views.InjectView(R.id.radius_slider)
	private SeekBar          radiusSlider;
	/**
	 * Working copy of the location that every edit mutates; it is set to null after a successful
	 * delete so onPause no longer pushes it.
	 */
	private MonitoredLocation location;

	@Views.InjectView(R.id.toolbar)
	protected Toolbar toolbar;

	/**
	 * True while the header shows the map instead of the photo; flipped by the menu toggle and
	 * forced by setFlickrImageUri.
	 */
	private boolean       showingMap = false;
	/**
	 * True when no photo could be shown; it hides the whole options menu so the user cannot switch
	 * to a missing photo.
	 */
	private boolean       mapOnly    = false;
	/**
	 * Created in onViewCreated, before onActivityCreated calls refreshMap, which dereferences it.
	 */
	SupportMapFragment mapFragment;

	// Handed to the nickname dialog when it opens and again when it is restored after recreation
	private final UpdateNicknameDialog.Callback nicknameCallback = new UpdateNicknameDialog.Callback() {
		@Override
		public void onCallback(String nickname) {
			// Writes the new name into the location and the label; it is saved later by onPause.
			dialogDismissed(NICKNAME_DIALOG, nickname);
			AnalyticsHelper.sendActionEvent("places", "Location set-up", "Nickname change");
		}
	};
	/**
	 * Request code for the notification settings screen, whose result carries updated location
	 * bytes.
	 */
	public static final int REQUEST_EDIT_SETTINGS = 1;

	public static final  int    REQUEST_ADD_CONTACT = 2;
	public static final  String RESPONSE_IMAGE          = "image";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu is called to build the map/photo toggle.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.monitored_location_view, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Views.inject(this, view);
		LocalisationHelper.localise(view);

		view.findViewById(R.id.change_notification_settings).setOnClickListener(this);
		view.findViewById(R.id.map_click).setOnClickListener(this);
		view.findViewById(R.id.add_contact).setOnClickListener(this);
		view.findViewById(R.id.nick_name_group).setOnClickListener(this);
		view.findViewById(R.id.delete_button).setOnClickListener(this);

		// The map fragment must exist before onActivityCreated calls refreshMap.
		setupMapFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Saved state is preferred so edits made before recreation (name, radius) survive; the
		// arguments still hold the location as first passed in.
		if (savedInstanceState != null) {
			location = KryoManager.getInstance().fromBytes(savedInstanceState.getByteArray(EXTRA_LOCATION), MonitoredLocation.class);
		} else {
			location = KryoManager.getInstance().fromBytes(getArguments().getByteArray(EXTRA_LOCATION), MonitoredLocation.class);
		}

		if (getActivity() instanceof AppCompatActivity) {
			((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
			((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// If we have a location, set the title to the location name
			if ((location != null) && (!TextUtils.isEmpty(location.getName()))) {
				collapsingToolbarLayout.setTitle(location.getName());

			// Otherwise fall back to a generic title
			} else {
				collapsingToolbarLayout.setTitle("Location details");
			}
			// Fully transparent expanded title, so the name is visible only once the toolbar
			// collapses.
			collapsingToolbarLayout.setExpandedTitleColor(Color.parseColor("#00FFFFFF"));
		}

		// A missing location closes the screen; the return stops the population calls below, which
		// all dereference location.
		if (location == null) {
			getActivity().finish();
			return;
		}

		// A nickname dialog left open across a configuration change is restored by the fragment
		// manager without its location and callback, so they are handed to it again.
		UpdateNicknameDialog nicknameDialog = (UpdateNicknameDialog) getFragmentManager().findFragmentByTag(NICKNAME_DIALOG);
		if (nicknameDialog != null) {
			nicknameDialog.location = location;
			nicknameDialog.callback = nicknameCallback;
		}

		// These run after location is set; refreshMap draws asynchronously once the map is ready.
		populateContacts();
		populateLocationSettings();
		refreshMap();

		// The result copies the original arguments, so the caller receives the location bytes it
		// passed in, not the edited copy.
		Intent intent = new Intent();
		intent.putExtras(getArguments());
		getActivity().setResult(Activity.RESULT_OK, intent);
	}

	@Override
	public void onPause() {
		// Skipped after a successful delete, when location is null; otherwise every pause pushes
		// the location and shows the syncing toast.
		if (location != null) {
			UserManager.getInstance().updateLocation(location);
			PersistentToast.makeToast(getActivity(), LocalisationHelper.localise("_LOCATIONS_SYNCING_MESSAGE"), true).show();
		}
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putByteArray(EXTRA_LOCATION, KryoManager.getInstance().asBytes(location));
	}

	private void setupMapFragment() {
		mapFragment = SupportMapFragment.newInstance();
		// commitAllowingStateLoss lets the commit go through even if the host's state was already
		// saved.
		getFragmentManager().beginTransaction().replace(R.id.header_map, mapFragment).commitAllowingStateLoss();
	}
	
	private void populateLocationSettings() {
		nickNameTextView.setText(location.getName());
		// Only Circle regions have an editable radius; any other shape hides the radius group.
		if (location.getRegion() instanceof Circle) {
			// The stored radius is in metres and is shown in whole miles: 4000 m / 1609.344 =
			// 2.49, rounding to 2; 500 m gives 0.31, rounding to 0, which the max raises to 1.
			long radius = Math.max(Math.round(((Circle) location.getRegion()).getRadius() / 1609.344d), 1); // Max to avoid 0 radius
			
			radiusGroup.setVisibility(View.VISIBLE);
			radiusTextView.setText(radius + "mi");
			// The slider covers 0 to 100 miles; a stored radius above 100 leaves the label showing
			// the true value while setProgress clamps the thumb to 100.
			radiusSlider.setMax(100);
			radiusSlider.setProgress((int)radius);
			radiusSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (progress == 0) {
						// Resetting to 1 fires onProgressChanged again with 1, and that second
						// call updates the label.
						radiusSlider.setProgress(1); // Block 0 radius
					} else {
						radiusTextView.setText(progress + "mi");
						AnalyticsHelper.sendActionEvent("places", "Location set-up", "Radius change");
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					((Circle) location.getRegion()).setRadius(seekBar.getProgress() * 1609.344d);
					refreshMap();
				}
			});
		} else {
			radiusGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks the same preference set that addContactToLocation writes, comparing internal ids
	 * rather than contact ids.
	 */
	private boolean isDuplicate(ContactManager.Contact contact) {
		String identifier = location.getIdentifier();
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("contacts", Context.MODE_PRIVATE);
		Set<String> contactIds = sharedPreferences.getStringSet(identifier, new HashSet<String>());
		return contactIds.contains(contact.getInternalId());
	}

	private void populateContacts() {
		// Without READ_CONTACTS no rows are drawn, but the stored ids stay untouched.
		Set<String> contactIds = getActivity().getSharedPreferences("contacts", Context.MODE_MULTI_PROCESS).getStringSet(location.getIdentifier(), new HashSet<String>());

		if (PermissionHelper.hasPermission(getActivity(), Manifest.permission.READ_CONTACTS)) {
			for (String id : contactIds) {
				ContactManager.Contact contact = ContactManager.getInstance().getContactFromId(getActivity(), id);
				addContactToView(contact);
			}
		}
	}

	/**
	 * Adds one contact row: a tap opens the contact, and a long press offers removal; a null
	 * contact adds nothing.
	 */
	private void addContactToView(final ContactManager.Contact contact) {
		if (contact == null) {
			return;
		}

		final View contactView = LayoutInflater.from(getActivity()).inflate(R.layout.monitored_location_contact_stub, contactContainer, false);
		((TextView) contactView.findViewById(R.id.name)).setText(contact.getName());

		contactView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.getContactId())));
				startActivity(viewIntent);
			}
		});

		contactView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				CharSequence[] options = new CharSequence[]{LocalisationHelper.localise("_MONITOR_LOCATION_CONTACT_OPTION_REMOVE")};

				new AlertDialog.Builder(getActivity())
						.setTitle(LocalisationHelper.localise("_MONITOR_LOCATION_CONTACT_OPTIONS"))
						.setItems(options, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Index 0 is the only option, Remove; it drops the row and the
								// stored id together.
								if (which == 0) {
									contactContainer.removeView(contactView);
									removeContactFromLocation(contact);
								}
							}
						})
						.show();

				return true;
			}
		});

		// getContactId must be numeric text here, since Long.parseLong throws on anything else.
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.getContactId()));
		ImageLoader.getInstance().displayImage(contactUri.toString(), (ImageView) contactView.findViewById(R.id.avatar), MainApplication.getContactImageOptions());

		contactContainer.addView(contactView);
	}

	/**
	 * The drawing runs in a callback once the map is ready, possibly after the host has gone, so
	 * the callback checks the activity and region first.
	 */
	public void refreshMap() {
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				if ((MonitoredLocationDetailsFragment.this.getActivity() != null)
				    && (!MonitoredLocationDetailsFragment.this.getActivity().isFinishing())
						&& (location.getRegion() != null)){

					GeoJsonObject    region = location.getRegion();
					LngLatAlt        centre = ShapeHelper.calculateCentrePoint(region);
					googleMap.getUiSettings().setAllGesturesEnabled(false);
					googleMap.getUiSettings().setZoomControlsEnabled(false);
					// Clearing first keeps repeated radius changes from stacking old markers and
					// shapes.
					googleMap.clear();

					// Tracked locations and regions without a centre get no marker or photo; the
					// else branch puts the header into map-only mode.
					if ((centre != null) && (!location.getOptions().isTracked())) {
						Marker marker = GeoJsonMapUtils.addPointToMap(googleMap, new Point(centre.getLongitude(), centre.getLatitude()), AnnotationColor.MONITORED_LOCATION.getHue());
						marker.setTitle(location.getName());
						marker.setSnippet(location.getAddress());

						// Set a photo of the location on the header view
						final String uri = FlickrServiceHelper.getUriForLocation(centre.getLatitude(), centre.getLongitude());
						// The header's tag holds the URI of the last photo loaded, so the same
						// photo is not fetched again on each redraw.
						if (!uri.equalsIgnoreCase(String.valueOf(headerImage.getTag()))) {
							UiSettings.getInstance().getImageLoader().displayImage(uri, headerImage, MainApplication.getImageOptions(), new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									setFlickrImageUri(uri);
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									setFlickrImageUri(null);
								}
							});
						}
					} else {
						setFlickrImageUri(null);
					}
					// The region shape is drawn in every case, even when no marker is added.
					GeoJsonMapUtils.addToMap(googleMap, region, AnnotationColor.MONITORED_LOCATION.getColor());
					if (centre != null) {
						MapUtils.zoomToLocation(googleMap, new LatLng(centre.getLatitude(), centre.getLongitude()), 13f, true);
					}
					// If either flag is set, the photo is hidden and the map behind it shows.
					if ((showingMap) || (mapOnly)) {
						headerImage.setVisibility(View.GONE);
					} else {
						headerImage.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * A null URI means no photo, so both flags become true and the photo is hidden. A non-null URI
	 * clears both flags, overriding any earlier toggle, and stores the URI as the tag.
	 * Invalidating the menu makes onCreateOptionsMenu see the new mapOnly.
	 */
	private void setFlickrImageUri(String uri) {
		if ((MonitoredLocationDetailsFragment.this.getActivity() != null) && (!MonitoredLocationDetailsFragment.this.getActivity().isFinishing()) && (headerImage != null)) {
			boolean hasUri = uri != null;
			showingMap = !hasUri;
			mapOnly = !hasUri;
			headerImage.setVisibility(hasUri ? View.VISIBLE : View.GONE);
			headerMapView.setVisibility(View.VISIBLE);
			if (uri != null) {
				headerImage.setTag(uri);
			}
			getActivity().invalidateOptionsMenu();
		}
	}

	private void addContactToLocation(ContactManager.Contact contact) {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("contacts", Context.MODE_PRIVATE);
		// The set is copied because the set returned by getStringSet must not be modified in
		// place; a duplicate id simply leaves the set unchanged.
		Set<String> contactIds = new HashSet<String>(sharedPreferences.getStringSet(location.getIdentifier(), Collections.<String>emptySet()));
		contactIds.add(contact.getInternalId());
		sharedPreferences.edit().putStringSet(location.getIdentifier(), contactIds).apply();

		AnalyticsHelper.sendActionEvent("places", "Location set-up", "Add person");
	}

	private void removeContactFromLocation(ContactManager.Contact contact) {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("contacts", Context.MODE_MULTI_PROCESS);
		Set<String> contactIds = new HashSet<String>(sharedPreferences.getStringSet(location.getIdentifier(), Collections.<String>emptySet()));
		contactIds.remove(contact.getInternalId());
		sharedPreferences.edit().putStringSet(location.getIdentifier(), contactIds).apply();

		// Unlike adding, removing a contact posts a change event for this location.
		BusHelper.getInstance().post(new MonitoredLocationChangedEvent(location));

		AnalyticsHelper.sendActionEvent("places", "Location set-up", "Delete person");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Add contact
		if (requestCode == REQUEST_ADD_CONTACT) {
			if (data != null) {
				Uri contactUri = data.getData();
				if (contactUri != null) {
					ContactManager.Contact contact = ContactManager.getInstance().getContactFromUri(getActivity(), contactUri);

					// A null contact means the picker result could not be resolved, so the user is
					// told and nothing is stored.
					if (contact == null) { // User may have picked from a third-party contact service
						Toast.makeText(getActivity(), "Unable to add contact from selected third-party service.", Toast.LENGTH_LONG).show();
					} else {
						// Duplicate picks are ignored silently, so the same person is never listed
						// twice.
						if (!isDuplicate(contact)) {
							addContactToLocation(contact);
							addContactToView(contact);
						}
					}
				}
			}

		// Settings
		} else if (requestCode == REQUEST_EDIT_SETTINGS && data != null) {
			// The settings screen's result replaces the working copy; onPause then pushes this
			// version.
			location = KryoManager.getInstance().fromBytes(data.getExtras().getByteArray(MonitoredLocationDetailsFragment.EXTRA_LOCATION), MonitoredLocation.class);
		}
	}

	@Override
	public void onClick(View v) {
		// Contact
		if (v.getId() == R.id.add_contact) {
			if (!PermissionHelper.hasPermission(getActivity(), Manifest.permission.READ_CONTACTS)) {
				// Request code 1 matches onRequestPermissionsResult, which replays this click once
				// the permission is granted.
				PermissionHelper.doPermissionCheck(this, Manifest.permission.READ_CONTACTS, 1, null);
			} else {
				startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), REQUEST_ADD_CONTACT);
			}

		// Nickname
		} else if (v.getId() == R.id.nick_name_group) {
			AnalyticsHelper.sendActionEvent("places", "Location set-up", "Nickname");

			// The tag lets onActivityCreated find this dialog after recreation and hand it the
			// location and callback again.
			new UpdateNicknameDialog(location, nicknameCallback).show(getFragmentManager(), NICKNAME_DIALOG);

		} else if (v.getId() == R.id.map_click) {
			// The full map opens only while the header shows the map, meaning the photo is hidden.
			if (headerImage.getVisibility() == View.GONE) {
				Intent intent = new Intent(getActivity(), MapDetailActivity.class);
				intent.putExtra(MapDetailFragment.EXTRA_OBJECT, KryoManager.getInstance().asBytes(location));
				intent.putExtra(MapDetailFragment.EXTRA_CLASS, MonitoredLocation.class.getName());
				ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
						headerMapView, "transition_map");
				ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
			}
		} else if (v.getId() == R.id.delete_button) {
			deleteLocation();
		} else if (v.getId() == R.id.change_notification_settings) {
			Intent intent = new Intent(getActivity(), MonitoredLocationNotificationsActivity.class);
			intent.putExtra(EXTRA_LOCATION, KryoManager.getInstance().asBytes(location));
			// The result comes back to onActivityResult under REQUEST_EDIT_SETTINGS.
			startActivityForResult(intent, REQUEST_EDIT_SETTINGS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if ((requestCode == 1) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			// Re-runs the add-contact click, which now passes the permission check and opens the
			// picker.
			onClick(getView().findViewById(R.id.add_contact));
		}
	}

	public void dialogDismissed(String tag, String result) {
		// Only the nickname tag is handled; the text is applied as entered, so an empty name is
		// accepted.
		if (tag.equals(NICKNAME_DIALOG)) {
			location.setName(result);
			nickNameTextView.setText(result);
		}
	}

	@Subscribe
	public void handleResponse(String tag, boolean closeKeyboard) {
		// Does nothing before the header view is injected or for an empty tag; otherwise the tag
		// is loaded as an image into the header.
		if (this.headerImage == null || TextUtils.isEmpty(tag)) {
			return;
		}
		ImageLoader.getInstance().displayImage(tag, headerImage);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so each invalidation rebuilds from scratch; the menu stays empty in
		// map-only mode or for tracked locations.
		menu.clear();
		if ((!mapOnly) && (!location.getOptions().isTracked())) {
			inflater.inflate(R.menu.monitor_details, menu);
			// Only one of the two items is visible at a time, offering whichever view the header
			// is not showing.
			menu.findItem(R.id.action_map).setVisible(!showingMap);
			menu.findItem(R.id.action_photo).setVisible(showingMap);
			menu.findItem(R.id.action_map).setTitle(LocalisationHelper.localise("_MONITOR_LOCATION_BUTTON_MAP"));
			menu.findItem(R.id.action_photo).setTitle(LocalisationHelper.localise("_MONITOR_LOCATION_BUTTON_PHOTO"));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ((item.getItemId() == R.id.action_map) || (item.getItemId() == R.id.action_photo)) {
			// Both items flip the same flag, then rebuild the menu so the other item appears.
			showingMap = !showingMap;
			headerImage.setVisibility(showingMap ? View.GONE : View.VISIBLE);
			getActivity().supportInvalidateOptionsMenu();
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
			return true;
		}
		return false;
	}

	/**
	 * After the user confirms, the location is removed locally, a one-shot listener is registered,
	 * and a sync starts. Success saves, clears location and closes the screen. Failure re-adds the
	 * kept location, saves and leaves the screen open with an error toast.
	 */
	private void deleteLocation() {
		final Context context = getActivity();
		new AlertDialog.Builder(context)
				.setTitle(LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_TITLE"))
				.setMessage(LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_CONFIRM"))
				.setPositiveButton(LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_YES"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AnalyticsHelper.sendAction("location", "Delete place");
						final MonitoredLocation tempLocation = location; // Keep the location so it can be restored if the sync fails
						UserManager.getInstance().removeLocation(tempLocation);
						UserManager.getInstance().addListener(new com.garmerex.alerts.lib.manager.UserManager.SimpleListener() {
							@Override
							public void onUserLocationsSynced(List<MonitoredLocation> locations) {
								// The listener removes itself first, so it reacts to one sync
								// outcome only.
								UserManager.getInstance().removeListener(this);
								UserManager.getInstance().save();
								// Clearing location stops onPause from pushing the deleted
								// location back.
								location = null;
								Toast.makeText(context, LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_SUCCESS"), Toast.LENGTH_SHORT).show();
								((Activity) context).finish();
							}

							@Override
							public void onUserSyncFail(ConnectionInfo connectionInfo, Object errorObject) {
								UserManager.getInstance().removeListener(this);
								UserManager.getInstance().addLocation(tempLocation);
								UserManager.getInstance().save();
								Toast.makeText(context, LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_ERROR"), Toast.LENGTH_SHORT).show();
							}
						});
						// The sync starts only after the listener is registered, so its outcome
						// cannot be missed.
						UserManager.getInstance().syncLocations();
					}
				})
				.setNegativeButton(LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_NO"), null)
				.show();
	}

	/**
	 * Rename dialog that hands the edited text to its callback; location and callback must both be
	 * set before the dialog is built or confirmed.
	 */
	public static class UpdateNicknameDialog extends DialogFragment {
		private MonitoredLocation location;
		private Callback          callback;

		public UpdateNicknameDialog(MonitoredLocation location, Callback callback) {
			this.location = location;
			this.callback = callback;
		}

		/**
		 * Used by the fragment manager to restore the dialog after a configuration change; the
		 * details fragment then hands it the location and callback again.
		 */
		public UpdateNicknameDialog() {
		}

		public interface Callback {
			void onCallback(String value);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			View view = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.monitored_location_dialog_view, (ViewGroup) getView());
			final EditText editText = (EditText) view.findViewById(R.id.edit_text);
			// location must already be set, either by the constructor or by the details fragment
			// after recreation.
			editText.setText(location.getName());

			builder.setMessage(LanguageSettings.getInstance().getLanguageManager().getValue("_MONITOR_LOCATION_RENAME"))
					.setView(view)
					.setPositiveButton(LocalisationHelper.localise("_MONITOR_LOCATION_RENAME_CONFIRM"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The raw text is passed on without trimming.
							callback.onCallback(editText.getText().toString());
						}
					})
					.setNegativeButton(LocalisationHelper.localise("_MONITOR_LOCATION_RENAME_CANCEL"), null);

			return builder.create();
		}
	}
}
