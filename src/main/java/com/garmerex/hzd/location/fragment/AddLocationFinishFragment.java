package com.garmerex.hzd.location.fragment;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.Point;
import com.garmerex.hzd.MainApplication;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.AddPeopleActivity;
import com.garmerex.lib.AnnotationColor;
import com.garmerex.lib.helper.ShapeHelper;
import com.garmerex.lib.manager.ContactManager;
import com.garmerex.lib.manager.ContactManager.Contact;
import com.garmerex.lib.util.Views;
import com.garmerex.maps.util.GeoJsonMapUtils;
import com.garmerex.maps.util.MapUtils;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.image.FlickrImage;
import com.nostra13.universalimageloader.image.ImageServiceOptions;

import java.util.Collections;
import java.util.Set;

/**
 * Last step of adding a location. It shows the location name, a static map of its region, a place
 * image and the contacts picked in AddPeopleFragment.
 */
@Views.Injectable
public class AddLocationFinishFragment extends Fragment {

    @Views.InjectView(R.id.title) private TextView title;
    @Views.InjectView(R.id.description) private TextView description;
    @Views.InjectView(R.id.map_container) private View mapHolder;
    @Views.InjectView(R.id.contact_container) private LinearLayout contactContainer;
    private ProgressDialog progress;
    private SupportMapFragment mapFragment;

    private MonitoredLocation location;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_location_finish_view, container, false);

        Views.inject(this, view);
        LocalisationHelper.localise(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(LocalisationHelper.localise("_SETUP_LOCATION_COMPLETION_NAVIGATION_HEADER"));

        // The host activity must be AddPeopleActivity; any other host fails this cast.
        location = ((AddPeopleActivity) getActivity()).getLocation();

        mapFragment = new SupportMapFragment();
        // The map fragment has to be in place before populateMap calls getMapAsync on it. The map
        // itself is drawn later, in onMapReady.
        getFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();

        title.setText(String.format("%s %s",
            LocalisationHelper.localise("_SETUP_LOCATION_COMPLETION_TITLE"),
            location.getName()
        ));

        ((AddPeopleActivity) getActivity()).addLocationToAPI(false);
        // Reads the pending contact ids that AddPeopleFragment stored, so it has to run while they
        // are still in preferences.
        populateImages();
        populateMap();
        addLocationToView();
    }

    private void populateMap() {
        // Build a map to represent the location
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // Disable user interaction and zoom controls
                map.getUiSettings().setAllGesturesEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);

                // Locate the centre of the monitored location and mark it on the map
                LngLatAlt centre = ShapeHelper.calculateCentrePoint(location.getRegion());

                // The centre point can be null. In that case no marker or zoom is applied, but the
                // region outline below is still drawn.
                if (centre != null) {
                    Marker locationMarker = GeoJsonMapUtils.addPointToMap(map,
                        new Point(centre.getLongitude(), centre.getLatitude()),
                        AnnotationColor.DEFAULT.getHue()
                    );
                    locationMarker.setTitle(location.getAddress());
                }

                // The region is drawn whether or not a centre point was found.
                GeoJsonMapUtils.addToMap(map,
                    location.getRegion(),
                    AnnotationColor.DEFAULT.getColor()
                );

                if (centre != null) {
                    // Zoom level 13 is fixed and does not depend on the size of the region.
                    MapUtils.zoomToLocation(map, new LatLng(centre.getLatitude(), centre.getLongitude()), 13, true);
                }
            }
        });
    }

    private void populateImages() {
        // These ids were written by AddPeopleFragment into the activity's private preferences.
        // With none saved the set is empty, so the description stays unchanged and no avatars are
        // added.
        Set<String> set = getActivity().getPreferences(Context.MODE_PRIVATE).getStringSet(AddPeopleFragment.KEY_PENDING_CONTACTS, Collections.<String>emptySet());

        int index = 0;

        // Show the first contact, with an overflow stub for the rest
        boolean foundPerson = false;
        // Only the first id the set yields is looked up. The second pass adds the overflow stub
        // and stops, so 4 ids give one avatar and "+3". A single id gives no stub.
        for (String id : set) {
            Contact contact;

            // Ensure we don't overflow our view capacity
            if (index < 1) {
                // Look for the contact within the manager to determine if they are valid and available to us
                contact = ContactManager.getInstance().getContactFromId(getActivity(), id);
            }
            else {
                // We have enough people to populate the view, add an overflow stub to indicate further clicking
                View stub = LayoutInflater.from(contactContainer.getContext()).inflate(
                        R.layout.monitored_location_image_overflow_stub,
                        contactContainer,
                        false
                );
                TextView overflow = (TextView) stub.findViewById(R.id.overflow);
                // The count covers every remaining id, including ones never looked up or not
                // found.
                overflow.setText("+" + String.valueOf(set.size() - 1));

                // Add the stub to the contact view
                contactContainer.addView(stub);
                break;
            }

            // Update the description to reflect a small bit of information about who is monitoring the location
            if (!foundPerson && contact != null) {
                // With 3 ids this reads "With <name> and 2 others." If the first id has no
                // matching contact, the description is left as it was.
                String description = "With " + contact.getName();
                if (set.size() - 1 > 0) {
                    description += " and " + (set.size() - 1) + " others.";
                }

                this.description.setText(description);
                this.description.setVisibility(View.VISIBLE);
                foundPerson = true;
            }

            // Add the contact to the view
            index++;
            // A null contact is ignored inside addContactToView.
            addContactToView(contact);
        }
    }

    private void addContactToView(final Contact contact) {
        // Null contacts are skipped, and the container never takes more than three children here.
        if (contact == null || contactContainer.getChildCount() >= 3) {
            return;
        }

        // Inflate the view and set it up with the information from the contact
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.contact_avatar_stub, contactContainer, false);

        // Build a URI to the contact image and load it into the view
        Uri avatar = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.getContactId()));
        // The avatar comes from the contacts provider URI built from the contact id. That id must
        // parse as a long, or parseLong throws.
        ImageLoader.getInstance().displayImage(
                avatar.toString(),
                (ImageView) view.findViewById(R.id.avatar),
                MainApplication.getContactImageOptions()
        );

        contactContainer.addView(view);
    }

    private void addLocationToView() {
        // This depends on getView() being non-null. It is called from onActivityCreated, which
        // runs after onCreateView.
        final ImageView image = (ImageView) getView().findViewById(R.id.place_image);

        // Determine a central point to display placeholder data against
        LngLatAlt point = ShapeHelper.calculateCentrePoint(location.getRegion());

        // If we have a point, set up the image assuming we can load the image
        if (point != null) {
            // Use the Flickr image service to attempt to pull an image within the location
            UiSettings
                .getInstance()
                    .getImageLoader()
                    .displayImage(
                        new ImageServiceOptions[]{new FlickrImage(point.getLatitude(), point.getLongitude())},
                        image,
                        new SimpleImageLoadingListener() {
                            // The image only becomes visible once a Flickr image for the centre
                            // point has loaded.
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // When we have an image, set it to visible
                                image.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // Hide if we failed to load an image
                                image.setVisibility(View.GONE);
                            }
                        },
                        MainApplication.getLocationImageOptions()
                    );
        }
    }

    /**
     * Closes the whole host activity, ending the add-location flow.
     */
    @Views.OnClick public void onFinishClick(final View view) {
        getActivity().finish();
    }
}
