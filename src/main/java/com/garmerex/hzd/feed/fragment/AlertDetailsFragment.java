/*
 * Shows one alert's full details on a collapsing-toolbar screen. The alert comes from the fragment
 * arguments, either as serialised bytes or as a bare id. It is drawn at once, then fetched again
 * from the API, and redrawn when the response event arrives on the bus. setContent is the single
 * renderer: it runs at startup, on each API response and on each monitored-location change.
 * populateMap draws the alert on a static map once the map is ready. The alert and its affected
 * location are state shared by every redraw, and the menu, click handlers and share text all read
 * them.
 */
package com.garmerex.hzd.feed.fragment;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.data.Event;
import com.garmerex.alerts.data.Feed;
import com.garmerex.alerts.lib.manager.EventManager;
import com.garmerex.alerts.lib.manager.FeedManager;
import com.garmerex.alerts.model.Alert;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.controller.handler.AlertDetailsResponseHandler;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.Point;
import com.garmerex.hzd.MainApplication;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.MapDetailActivity;
import com.garmerex.hzd.location.MonitoredLocationDetailsActivity;
import com.garmerex.hzd.location.fragment.MapDetailFragment;
import com.garmerex.hzd.location.fragment.MonitoredLocationDetailsFragment;
import com.garmerex.lib.event.GetAlertDetailsEvent;
import com.garmerex.lib.event.MonitoredLocationChangedEvent;
import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.lib.helper.BusHelper;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.helper.PermissionHelper;
import com.garmerex.lib.helper.ShapeHelper;
import com.garmerex.lib.manager.ContactManager;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.manager.MetaManager;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.lib.util.AlertUtils;
import com.garmerex.lib.util.DateUtils;
import com.garmerex.lib.util.Views;
import com.garmerex.lib.util.Views.InjectView;
import com.garmerex.model.NotificationAlert;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.fragment.StormStaticFragment;
import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.view.ScrollableView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.helper.FlickrServiceHelper;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import static com.garmerex.storm.language.lib.helper.LocalisationHelper.localise;

@Views.Injectable
public class AlertDetailsFragment extends Fragment
{
	private static final String RESPONSE_KEY = "alerts_detail";

	/**
	 * Whether the description is showing its full text; only onToggleDescriptionClick flips it,
	 * and it starts collapsed.
	 */
	private boolean expanded = false;

	public boolean isExpanded()
	{
		return expanded;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	/**
	 * Created and attached in onActivityCreated, so populateMap can only run after that.
	 */
	protected SupportMapFragment mapFragment;

	@InjectView(R.id.collapsing_toolbar) protected CollapsingToolbarLayout collapsingToolbarLayout;
	@InjectView(R.id.toolbar) protected Toolbar toolbar;

	@InjectView(R.id.alert_container) protected View alertContainer;
	@InjectView(R.id.progress) protected View progress;
	@InjectView(R.id.error_container) protected View errorContainer;

	@InjectView(R.id.contact_container) protected LinearLayout contactContainer;

	@InjectView(R.id.alert_type) protected TextView alertType;
	@InjectView(R.id.location) protected TextView location;
	@InjectView(R.id.time) protected TextView time;

	@InjectView(R.id.description) protected TextView description;

	@InjectView(R.id.issued_container) protected View issueContainer;
	@InjectView(R.id.feed_icon) private ImageView feedIcon;
	@InjectView(R.id.feed_text) private TextView feedText;
	@InjectView(R.id.agency) private TextView agencyText;
	@InjectView(R.id.severity) private TextView severityText;
	@InjectView(R.id.severity_indicator) private View severityIndicator;

	@InjectView(R.id.effective) private TextView effectiveText;
	@InjectView(R.id.expiry) private TextView expiryText;

	@InjectView(R.id.affected_location_container) protected View locationContainer;

	@InjectView(R.id.city_icon) protected ImageView cityIcon;


	@InjectView(R.id.setting_title) protected TextView settingTitle;
	@InjectView(R.id.setting_description) protected TextView settingDescription;

	@InjectView(R.id.map_container) protected View mapContainer;
	/**
	 * Either the full alert, or a NotificationAlert holding only an id until the API response
	 * replaces it.
	 */
	protected Alert alert;
	protected ScrollableView scrollView;
	/**
	 * The saved location the alert affects, found once in setContent and then reused on later
	 * redraws.
	 */
	protected MonitoredLocation affectedLocation;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.alert_details_view, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Injection has to happen here, before onActivityCreated and the handlers touch any
		// injected view.
		Views.inject(this, view);
		LocalisationHelper.localise(view);

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu is never called and the share item never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Registered before loadFromApi runs below, so handleResponse can receive the response
		// event; onDestroy unregisters.
		BusHelper.getInstance().register(this);

		if(getActivity() instanceof AppCompatActivity)
		{
			((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
			((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			collapsingToolbarLayout.setTitle("Alert details");
			// A zero alpha makes the title invisible while the toolbar is expanded, so it only
			// shows once collapsed.
			collapsingToolbarLayout.setExpandedTitleColor(Color.parseColor("#00FFFFFF"));
		}

		mapFragment = (SupportMapFragment) instantiate(getActivity(), SupportMapFragment.class.getName());
		getFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();

		// Serialised alert bytes take priority over an id; both keys read from getArguments, which
		// must be set.
		if(getArguments().containsKey("alert"))
		{
			alert = KryoManager.getInstance().fromBytes(getArguments().getByteArray("alert"),
					Alert.class
			);
		}
		else if(getArguments().containsKey("alert_id"))
		{
			// A placeholder carrying only the id; setContent shows the progress view for it
			// instead of content.
			alert = new NotificationAlert();
			alert.setId(getArguments().getString("alert_id"));
		}

		// Neither argument was present, so there is nothing to show or fetch.
		if(alert == null)
		{
			Toast.makeText(getActivity(), localise("_MONITOR_ALERT_LOADFAILED_MESSAGE"), Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		}

		AnalyticsHelper.sendAction("alerts", "Opened alert");

		// Order matters: the content and map are drawn from what is known now, then loadFromApi
		// hides the container and refetches, even when a full alert came in the arguments.
		setContent();
		populateMap(false);

		loadFromApi();
	}

	@Override
	public void onDestroy()
	{
		BusHelper.getInstance().unregister(this);
		super.onDestroy();
	}

	/**
	 * Draws the current alert once the map is ready; the boolean is passed as true after an API
	 * response and false otherwise.
	 */
	private void populateMap(boolean reload)
	{

		if(alert == null)
		{
			return;
		}

		mapFragment.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(GoogleMap googleMap)
			{
				// The map is left untouched if the screen has gone or is closing, or the map view has
				// no positive right edge yet, which means it has not been laid out.
				if(getActivity() == null || getActivity().isFinishing() || mapFragment.getView().getRight() <= 0)
				{
					return;
				}

				// The map is a static preview: gestures are off, and returning true from the
				// marker listener consumes each marker tap so the map's default marker handling
				// does not run.
				googleMap.getUiSettings().setAllGesturesEnabled(false);
				googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
				{
					@Override
					public boolean onMarkerClick(Marker marker)
					{
						return true;
					}
				});

				AlertUtils.populateMap(getContext(), googleMap, alert);
			}
		});
	}

	/**
	 * Renders every section from the alert and affectedLocation; it runs many times, so each block
	 * either resets its views or guards against adding content twice.
	 */
	private void setContent()
	{
		// A placeholder alert has only an id, so only the progress view is shown until the details
		// arrive.
		if(alert instanceof NotificationAlert)
		{
			progress.setVisibility(View.VISIBLE);
			alertContainer.setVisibility(View.GONE);
			locationContainer.setVisibility(View.GONE);
			errorContainer.setVisibility(View.GONE);
			return;
		}

		alertContainer.setVisibility(View.VISIBLE);
		errorContainer.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);

		if(alert.getLocation() != null && affectedLocation == null)
		{
			List<MonitoredLocation> affectedLocations = MonitoredLocationHelper.findAffectedLocations(alert);
			if(!affectedLocations.isEmpty())
			{
				affectedLocation = affectedLocations.get(0);
			}
		}
		else
		{
			// Once affectedLocation is known, later redraws write it back onto the alert (this
			// also runs, with a possibly null value, when the alert has no location).
			alert.setLocation(affectedLocation);
		}

		//Sorting out event text
		Event event = EventManager.getInstance().getEventForId(alert.getEvent());
		if(event != null)
		{
			alertType.setText(localise(event.getName().getValue()));

			//Sorting out initial content
			MetaManager.MetaEvent metaEvent = MetaManager.getInstance().getContentForEventId(event.getId());
			// The static content is added only if the event has a source page and the container
			// has no child fragment yet, so repeated redraws keep the first one.
			if(!TextUtils.isEmpty(metaEvent.getSrc()) && getChildFragmentManager().findFragmentById(R.id.storm_content_container) == null)
			{
				FragmentIntent intent = UiSettings.getInstance().getIntentFactory().getFragmentIntentForPageUri(Uri.parse(metaEvent.getSrc()));

				if(intent != null)
				{

					getView().findViewById(R.id.storm_content_container).setVisibility(View.VISIBLE);

					// The factory's fragment class is swapped for StormStaticFragment while its
					// arguments are kept.
					intent.setFragment(StormStaticFragment.class);

					Fragment fragment = instantiate(getActivity(), intent.getFragment().getName(), intent.getArguments());

					getChildFragmentManager().beginTransaction().replace(R.id.storm_content_container, fragment).commit();
				}
			}
		}
		// Fallback for no matching event, or an event name that localises to empty text.
		if(TextUtils.isEmpty(alertType.getText()))
		{
			alertType.setText(localise("_DEFAULT_ALERT_TYPE"));
		}

		//Sorting out location text
		if(alert.getLocation() != null)
		{
			// The location line is set only when the identifier matches a saved location;
			// otherwise the view keeps its previous text and visibility.
			MonitoredLocation location = MonitoredLocationHelper.getMonitoredLocation(alert.getLocation().getIdentifier());
			if(location != null)
			{
				this.location.setText(String.format("%s, %s", location.getName(), location.getAddress()));
				this.location.setVisibility(View.VISIBLE);
			}
		}

		String dateText = alert.getTimestamps().getUpdated();
		// The updated time wins when it is strictly after the created time, or there is no created
		// time. A missing or equal updated time falls back to created.
		if(dateText == null || alert.getTimestamps().getCreated() != null && !DateUtils.getDate(dateText).after(DateUtils.getDate(alert.getTimestamps().getCreated())))
		{
			dateText = alert.getTimestamps().getCreated();
		}

		//Date text
		if(dateText != null)
		{
			String date = DateUtils.getShortFormattedDateTime(time.getContext(), dateText);
			time.setVisibility(View.VISIBLE);
			// This compares by identity, not equals: the issued prefix is used only when dateText
			// is the very object getCreated() returned, as after the fallback above.
			String prefix = (dateText == alert.getTimestamps().getCreated() ? localise("_ALERT_DETAIL_DATE_ISSUED_PREFIX") : localise("_ALERT_DETAIL_DATE_UPDATED_PREFIX"));
			time.setText(String.format("%s %s", prefix, date));
		}
		else
		{
			time.setVisibility(View.GONE);
			time.setText("");
		}

		if(affectedLocation != null)
		{
			String locationIdentifier = affectedLocation.getIdentifier();

			// Cleared first so a redraw does not add each contact row a second time.
			contactContainer.removeAllViews();

			// Without the contacts permission the set stays empty, so the container is hidden and
			// no rows are added.
			Set<String> contacts = Collections.emptySet();

			boolean hasContactsPermission = PermissionHelper.hasPermission(getActivity(), Manifest.permission.READ_CONTACTS);
			if(hasContactsPermission)
			{
				SharedPreferences prefs = getActivity().getSharedPreferences("contacts", Context.MODE_PRIVATE);
				// The "contacts" preferences map each location identifier to a set of contact ids;
				// a missing key gives an empty set.
				contacts = prefs.getStringSet(locationIdentifier, new HashSet<String>());
			}

			contactContainer.setVisibility(contacts.isEmpty() ? View.GONE : View.VISIBLE);

			Iterator<String> it = contacts.iterator();
			while(it.hasNext())
			{
				String contactId = it.next();
				ContactManager.Contact contact = ContactManager.getInstance().getContactFromId(getActivity(), contactId);
				// A contact that cannot be resolved comes back null and is skipped by
				// addContactToView.
				addContactToView(contact);

			}

			locationContainer.setVisibility(View.VISIBLE);
			settingDescription.setText(localise("_ALERT_DETAIL_CELL_EXPLANATION_DESCRIPTION") + " " + affectedLocation.getAddress());

			if(affectedLocation.getRegion() != null)
			{
				// The centre of the location's region is used to load a photo for that spot into
				// cityIcon.
				LngLatAlt point = ShapeHelper.calculateCentrePoint(affectedLocation.getRegion());
				UiSettings.getInstance().getImageLoader().displayImage(FlickrServiceHelper.getUriForLocation(point.getLatitude(), point.getLongitude()), cityIcon);
			}
		}
		else if(alert.getMarker() instanceof Point)
		{
			// Reached only with no affected location and a point marker; in any other case these
			// sections keep their earlier visibility.
			contactContainer.setVisibility(View.GONE);
			locationContainer.setVisibility(View.GONE);
			settingDescription.setVisibility(View.GONE);
		}

		AlertUtils.populateDescription(alert, agencyText, severityText, description, severityIndicator);

		MetaManager.MetaFeed metaFeed = MetaManager.getInstance().getMetaFeedForCode(alert.getFeed());
		Feed feed = FeedManager.getInstance().getFeedForCode(alert.getFeed());

		// With no feed metadata, the issuer row, effective and expiry lines are left exactly as
		// they were.
		if (metaFeed == null)
		{
			return;
		}

		if(feed != null && metaFeed != null)
		{
			issueContainer.setVisibility(View.VISIBLE);

			// Only the Met Office feed, matched case-insensitively, gets a clickable issuer row and
			// effective/expiry lines.
			if(MetaManager.MET_OFFICE_FEED.equalsIgnoreCase(alert.getFeed()))
			{
				issueContainer.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v)
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("http://www.metoffice.gov.uk/"));
						startActivity(intent);
					}
				});
			}

			if(metaFeed.getIcon() != null)
			{
				ImageHelper.displayImage(feedIcon, metaFeed.getIcon());
			}

			if(!TextUtils.isEmpty(feed.getName()))
			{
				feedText.setVisibility(View.VISIBLE);
				feedText.setText(String.format("%s %s", localise("_FEED_ALERT_AGENCY_PREFIX"), feed.getName()));
			}
			else
			{
				// A feed without a name hides the whole issuer row, not just its text.
				feedText.setVisibility(View.GONE);
				issueContainer.setVisibility(View.GONE);
			}
		}

		// For a matching feed the text is set but visibility is not changed here;
		// onToggleDescriptionClick shows the line when it has text.
		if(MetaManager.MET_OFFICE_FEED.equalsIgnoreCase(alert.getFeed()) && alert.getTimestamps().getEffective() != null)
		{
			String date = DateUtils.getShortFormattedDateTime(time.getContext(), alert.getTimestamps().getEffective());
			effectiveText.setText(String.format("%s %s", localise("_ALERT_DETAIL_EFFECTIVE"), date));
		}
		else
		{
			effectiveText.setVisibility(View.GONE);
		}

		if(MetaManager.MET_OFFICE_FEED.equalsIgnoreCase(alert.getFeed()) && alert.getTimestamps().getExpires() != null)
		{
			String date = DateUtils.getShortFormattedDateTime(time.getContext(), alert.getTimestamps().getExpires());
			expiryText.setText(String.format("%s %s", localise("_ALERT_DETAIL_EXPIRY"), date));
		}
		else
		{
			expiryText.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds one tappable row per contact, with their name, the affected location's name and an
	 * avatar; it is called only while affectedLocation is non-null.
	 */
	private void addContactToView(final ContactManager.Contact contact)
	{
		if(contact == null)
		{
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		View contactView = inflater.inflate(R.layout.alert_details_contact_stub, contactContainer, false);

		TextView name = contactView.findViewById(R.id.name);
		name.setText(localise("_ALERT_DETAIL_CONTACT_CALL") + " " + contact.getName());

		TextView location = contactView.findViewById(R.id.affects);
		location.setText(localise("_ALERT_DETAIL_CONTACT_AFFECTS") + " " + affectedLocation.getName());

		contactView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Tapping the row opens the system contact view for that contact id.
				intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.getContactId())));
				startActivity(intent);
			}
		});

		// The id must be numeric; a non-numeric id throws NumberFormatException from parseLong.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.getContactId()));
		ImageLoader.getInstance().displayImage(uri.toString(), ((ImageView) contactView.findViewById(R.id.avatar)), MainApplication.getContactImageOptions());

		contactContainer.addView(contactView);
	}

	/**
	 * Shows the progress view and requests the alert's details by id; handleResponse, the bus
	 * subscriber for GetAlertDetailsEvent, handles the result.
	 */
	private void loadFromApi()
	{
		alertContainer.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);

		AlertDetailsResponseHandler handler = new AlertDetailsResponseHandler();
		AlertSettings.getInstance().getApiManager().getAlertDetails(alert.getId(), handler);
	}

	/**
	 * Ignored once the fragment has no activity, because the views may be gone. A response with an
	 * alert replaces the current one and redraws it; an empty response shows the error container
	 * with its reload button.
	 */
	@Subscribe
	public void handleResponse(GetAlertDetailsEvent event)
	{

		if(getActivity() == null)
		{
			return;
		}

		progress.setVisibility(View.GONE);
		alertContainer.setVisibility(View.VISIBLE);

		if(event.getAlert() != null)
		{
			alert = event.getAlert();
			setContent();
			populateMap(true);
		}
		else
		{
			progress.setVisibility(View.GONE);
			alertContainer.setVisibility(View.GONE);
			errorContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the error view and shows progress, then repeats the same request.
	 */
	@Views.OnClick(R.id.reload_button)
	public void onReloadButtonClick()
	{
		errorContainer.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);

		loadFromApi();
	}

	/**
	 * Opens the map full screen with the serialised alert and its class name, using a scale-up
	 * animation from the preview's position and size.
	 */
	@Views.OnClick(R.id.map_container)
	public void onMapContainerClick()
	{

		Intent intent = new Intent(getActivity(), MapDetailActivity.class);
		intent.putExtra(MapDetailFragment.EXTRA_OBJECT, KryoManager.getInstance().asBytes(alert));
		intent.putExtra(MapDetailFragment.EXTRA_CLASS, Alert.class.getName());

		ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(mapContainer, (int) mapContainer.getX(), (int) mapContainer.getY(), mapContainer.getWidth(), mapContainer.getHeight());

		ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
	}

	/**
	 * The checks read the old state before it flips. For example, collapsed (false) gives 100 max
	 * lines and shows the effective and expiry lines if they have text; expanded becomes true, the
	 * button shows the hide label, and analytics records the read. A second tap sets 2 lines and
	 * hides those lines again.
	 */
	@Views.OnClick
	public void onToggleDescriptionClick(Button button)
	{
		description.setMaxLines((isExpanded() ? 2 : 100));

		if(effectiveText.getText().length() > 0)
		{
			effectiveText.setVisibility(isExpanded() ? View.GONE : View.VISIBLE);
		}

		if(expiryText.getText().length() > 0)
		{
			expiryText.setVisibility(!isExpanded() ? View.VISIBLE : View.GONE);
		}

		setExpanded(!isExpanded());
		button.setText((isExpanded() ? localise("_ALERT_DETAIL_CELL_DETAILS_BUTTON_FULLALERTHIDE") : localise("_ALERT_DETAIL_CELL_DETAILS_BUTTON_FULLALERTSHOW")));

		if(isExpanded())
		{
			AnalyticsHelper.sendAction("alerts", "Read full alert");
		}
	}

	/**
	 * Finds the saved location whose name matches the affected one, ignoring case; the last match
	 * wins. If nothing matches, null is serialised and passed to the details screen.
	 */
	@Views.OnClick
	public void onEditLocationClick(View view)
	{
		if(affectedLocation != null)
		{
			List<MonitoredLocation> savedLocations = UserManager.getInstance().getUser().getLocations();

			String locationName = affectedLocation.getName();

			MonitoredLocation monitoredLocation = null;
			for(MonitoredLocation location : savedLocations)
			{
				if(location.getName().equalsIgnoreCase(locationName))
				{
					monitoredLocation = location;
				}
			}

			Intent intent = new Intent(getActivity(), MonitoredLocationDetailsActivity.class);
			intent.putExtra(MonitoredLocationDetailsFragment.EXTRA_LOCATION, KryoManager.getInstance().asBytes(monitoredLocation));
			startActivity(intent);
		}
	}


	@Views.OnClick
	public void onAlertHelpClick(View view)
	{
		// Opens a fixed help page by its page URI; nothing happens if the factory gives no intent
		// for it.
		Intent intent = UiSettings.getInstance().getIntentFactory().getIntentForPageUri(getActivity(), Uri.parse("cache://pages/31296.json"));
		if(intent != null)
		{
			startActivity(intent);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The share item is offered only when an alert exists.
		if(alert != null)
		{
			inflater.inflate(R.menu.menu_alert_share, menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.menu_item_share)
		{
			String shareText = createShareText();

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			startActivity(Intent.createChooser(sendIntent, localise("Share via")));
		}

		// Even after handling share, the result comes from the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the share link from the alert id and a market segment. For a full alert, a localised
	 * message goes first, naming coordinates for tracked locations or the address otherwise.
	 */
	private String createShareText()
	{
		// the market code is the fourth segment of the package name
		String market = "";

		try
		{
			String pkgName = getActivity().getPackageName();
			market = pkgName.split("[\\.]")[3];
		}
		catch(Exception e)
		{
			// A package name with fewer than four dot-separated parts throws
			// ArrayIndexOutOfBoundsException here, so market stays empty; "a.b.c.d" gives "d".
			e.printStackTrace();
		}

		String shareText = String.format("http://share.hazards.example/brc/hazards/alerts/%s?app=%s", alert.getId(), market);

		// A placeholder alert is shared as the bare link with no message.
		if(!(alert instanceof NotificationAlert))
		{

			String shareMessage = localise("_ALERT_SHAREMESSAGE") + " ";

			if(affectedLocation != null)
			{
				if(affectedLocation.getOptions().isTracked())
				{
					// Tracked locations are cast to Point; a region of any other type throws
					// ClassCastException.
					shareMessage += localise("_ALERT_SHAREMESSAGE_NEAR") + " " + ((Point) affectedLocation.getRegion()).getCoordinates().getLatitude() + ", " + ((Point) affectedLocation
							.getRegion()).getCoordinates().getLongitude() + " ";
				}
				else
				{
					shareMessage += localise("_ALERT_SHAREMESSAGE_NEAR") + " " + affectedLocation.getAddress() + " ";
				}
			}

			shareText = shareMessage + shareText;
		}

		// Removes surrounding whitespace, such as spaces at either end of the text.
		return shareText.trim();
	}

	/**
	 * A change to monitored locations can change which location is affected and how it is shown,
	 * so everything is drawn again.
	 */
	@Subscribe
	public void onMonitoredLocationChanged(MonitoredLocationChangedEvent event)
	{
		setContent();
		populateMap(false);
	}
}
