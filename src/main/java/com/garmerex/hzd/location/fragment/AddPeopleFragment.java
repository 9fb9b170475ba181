/*
 * Lets the user choose phone contacts to add to the location being set up, and keeps their
 * internal IDs in the activity's private preferences under KEY_PENDING_CONTACTS. A tap on the add
 * button checks READ_CONTACTS, asking for it if needed and retrying once it is granted. It then
 * opens the system picker, and onActivityResult turns the picked URI into a Contact, stores its ID
 * and adds a row. A long press on a row removes both the row and the stored ID. The question
 * fragment empties this set, and the finish fragment reads it back.
 */
package com.garmerex.hzd.location.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmerex.hzd.MainApplication;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.AddPeopleActivity;
import com.garmerex.hzd.signup.fragment.AddFirstLocationFragment;
import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.lib.helper.PermissionHelper;
import com.garmerex.lib.manager.ContactManager;
import com.garmerex.lib.manager.ContactManager.Contact;
import com.garmerex.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@Views.Injectable
public class AddPeopleFragment extends Fragment {
    /**
     * Request code for the contact picker, matched in onActivityResult.
     */
    public static final int REQUEST_ADD_CONTACT = 2;
    /**
     * Preference key for the set of pending contact internal IDs, held in the activity's own
     * getPreferences file, so every fragment of the same activity shares it.
     */
    public static final String KEY_PENDING_CONTACTS = "pending_contacts";

    /**
     * Kept separate from REQUEST_ADD_CONTACT so onRequestPermissionsResult can tell the permission
     * reply apart.
     */
    private static final int REQUEST_CONTACT_PERMISSION = 1234;

    @Views.InjectView(R.id.finish) private Button finish;
    @Views.InjectView(R.id.contact_container) private LinearLayout contactContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_people_view, container, false);

        Views.inject(this, view);
        LocalisationHelper.localise(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(LocalisationHelper.localise("_SETUP_LOCATION_ADDPEOPLEQUESTION_NAVIGATION_TITLE"));
    }

    /**
     * Adds one row per contact. A click opens the contact, and a long click offers removal.
     */
    private void addContactToView(final Contact contact) {
        // A contact that could not be resolved adds no row.
        if (contact == null) {
            return;
        }

        // Inflate the view and set it up with the information from the contact
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.monitored_location_contact_stub, contactContainer, false);
        ((TextView) view.findViewById(R.id.name)).setText(contact.getName());

        // Attach an on click listener to the view to allow the user to view the contact in the phone app
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contactIntent = new Intent(Intent.ACTION_VIEW);
                // The row's click opens the system contact screen, with the contact ID appended as
                // a path segment of the contacts URI.
                contactIntent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.getContactId())));
                startActivity(contactIntent);
            }
        });

        // Attach a long click listener to allow the user to remove the contact
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final CharSequence[] items = {
                        LocalisationHelper.localise("_MONITOR_LOCATION_CONTACT_OPTION_REMOVE")
                };

                new AlertDialog.Builder(getActivity())
                    .setTitle(LocalisationHelper.localise("_MONITOR_LOCATION_CONTACT_OPTIONS"))
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The list has only the Remove item, at index 0, so this is the only
                            // choice that acts.
                            if (which == 0) {
                                contactContainer.removeView(view);
                                removeContactFromLocation(contact);
                            }
                        }
                    })
                    .setNegativeButton(LocalisationHelper.localise("_MONITOR_LOCATION_CONTACT_OPTION_CANCEL"), null)
                    .show();

                // Returning true consumes the long press, so the row's normal click does not also
                // open the contact.
                return true;
            }
        });

        // Build a URI to the contact image and load it into the view
        Uri avatar = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.getContactId()));
        // The avatar URI built above parses the contact ID as a long, so a non-numeric ID throws
        // NumberFormatException before any row is added.
        ImageLoader.getInstance().displayImage(
                avatar.toString(),
                (ImageView) view.findViewById(R.id.avatar),
                MainApplication.getContactImageOptions()
        );

        contactContainer.addView(view);
        // Shown once any contact has been added.
        getView().findViewById(R.id.add_divider).setVisibility(View.VISIBLE);
        // The scroll is posted 100 ms later, so it runs after the new row has been added to the
        // layout and fullScroll can reach the bottom where that row sits.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ScrollView) getView().findViewById(R.id.scroller)).fullScroll(View.FOCUS_DOWN);
            }
        }, 100);
    }

    private void addContactToLocation(Contact contact) {
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        // The preferences set is copied into a new HashSet because Android forbids changing the
        // instance getStringSet returns. Storing a fresh instance also makes the change register.
        Set<String> set = new HashSet<>(preferences.getStringSet(KEY_PENDING_CONTACTS, Collections.<String>emptySet()));
        set.add(contact.getInternalId());

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later isDuplicate already sees the new ID.
        preferences.edit().putStringSet(KEY_PENDING_CONTACTS, set).apply();
    }

    private void removeContactFromLocation(Contact contact) {
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        Set<String> set = new HashSet<>(preferences.getStringSet(KEY_PENDING_CONTACTS, Collections.<String>emptySet()));
        // Removing an ID that is not in the set leaves it unchanged, but the set is still written
        // back.
        set.remove(contact.getInternalId());

        preferences.edit().putStringSet(KEY_PENDING_CONTACTS, set).apply();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns a non-OK result and is ignored, which also keeps data from
        // being read when it may be null.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_CONTACT: {
                    Uri contactUri = data.getData();
                    // Null when the picked URI cannot be resolved to a contact, and then nothing
                    // is stored or shown.
                    Contact contact = ContactManager.getInstance().getContactFromUri(getActivity(), contactUri);
                    // The duplicate check comes before both the store and the row. If the same
                    // person is picked twice, the second pick adds neither a second ID nor a
                    // second row.
                    if (contact != null && !isDuplicate(contact)) {
                        addContactToLocation(contact);
                        addContactToView(contact);
                    }
                    break;
                }
            }
        }
    }

    private boolean isDuplicate(Contact contact) {
        Set<String> set = new HashSet<>();
        // Only read, so the returned set is not copied. A missing key yields the empty default and
        // so no duplicate.
        set = getActivity().getPreferences(Context.MODE_PRIVATE).getStringSet(KEY_PENDING_CONTACTS, set);
        return set.contains(contact.getInternalId());
    }

    @Views.OnClick public void onAddContactClick(final View view) {
        if (PermissionHelper.hasPermission(getActivity(), Manifest.permission.READ_CONTACTS)) {
            // The picker browses phone-number entries, and the chosen entry's URI comes back in
            // onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            this.startActivityForResult(intent, REQUEST_ADD_CONTACT);

            // The analytics event is sent only when the arguments carry the first-location key,
            // which is the onboarding path.
            if (getArguments() != null && getArguments().containsKey(AddFirstLocationFragment.KEY_IS_FIRST_LOCATION)) {
                AnalyticsHelper.sendAction("onboarding", "Add person");
            }
        }
        else {
            // The user's answer arrives in onRequestPermissionsResult under
            // REQUEST_CONTACT_PERMISSION.
            PermissionHelper.doPermissionCheck(this, Manifest.permission.READ_CONTACTS, REQUEST_CONTACT_PERMISSION, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults can be empty if the request was interrupted. Only one permission is
        // requested, so only index 0 is checked.
        if (requestCode == REQUEST_CONTACT_PERMISSION && grantResults.length > 0) {
            // If the permission was granted, retry adding a contact
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // onAddContactClick never reads its view, so null is passed here.
                onAddContactClick(null);
            }
        }
    }

    /**
     * The picks are already saved in preferences as they are made, so finishing only moves the
     * activity on.
     */
    @Views.OnClick public void onFinishClick(final View view) {
        ((AddPeopleActivity) getActivity()).next();
    }
}
