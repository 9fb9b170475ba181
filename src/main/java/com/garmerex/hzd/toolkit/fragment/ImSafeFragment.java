package com.garmerex.hzd.toolkit.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.garmerex.alerts.lib.util.AddressFormatter;
import com.garmerex.hzd.R;
import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.lib.helper.PermissionHelper;
import com.garmerex.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.view.UnRotatableProgressDialog;

import java.util.List;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.geocoding.GeocodingTask;
import net.atomcode.bearing.location.Accuracy;
import net.atomcode.bearing.location.LocationListener;

/**
 * The 'I'm Safe' tool that allows users to free-form edit an arbitrary message to be sent back to
 * 'base camp'. Appends user's approximate location to the end of the message if opted-in to do so.
 */

@Views.Injectable
public class ImSafeFragment extends Fragment implements CompoundButton.OnCheckedChangeListener
{
	@Views.InjectView(R.id.include_location)
	private CheckBox currentLocation;

	@Views.InjectView(R.id.message)
	private EditText message;

	@Views.InjectView(R.id.share)
	private Button share;

	private String shareText = "";
	public static final String PREFS_IM_SAFE_MESSAGE = "im_safe";
	public static final String PREFS_SHARE_LOCATION = "share_location";

	/**
	 * Latest location from the listener. It is assigned even when null, so a null update drops the
	 * previous coordinates.
	 */
	private Location location;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.imsafe_view, container, false);
		Views.inject(this, root);
		LocalisationHelper.localise(root);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		/**
		 * Restore persistent data
		 */
		currentLocation.setOnCheckedChangeListener(this);
		// The listener is attached before setChecked, so restoring a state that differs from the
		// layout's initial one fires onCheckedChanged. That can start a permission request or a
		// location lookup at once. The stored value defaults to true.
		currentLocation.setChecked(PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean(PREFS_SHARE_LOCATION, true));
		message.setText(PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getString(PREFS_IM_SAFE_MESSAGE, ""));

		if (!TextUtils.isEmpty(message.getText()))
		{
			/**
			 * Keep the software keyboard hidden when a saved message is restored
			 */
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		share.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareIntent();
			}
		});
	}

	/**
	 * With location checked but neither an address nor a fix yet, share() shows that the location
	 * failed and shares the message without it.
	 */
	private void shareIntent()
	{
		if (currentLocation.isChecked())
		{
			if (!shareText.isEmpty())
			{
				share(shareText);
			}
			else if (location != null)
			{
				// Used when a location arrived but geocoding gave no address. %f prints six
				// decimals in the default locale, so 51.5 becomes 51.500000. The string's leading
				// space follows the ". " that share inserts.
				share(String.format(" Latitude: %f, Longitude: %f", location.getLatitude(), location.getLongitude()));
			}
			else
			{
				share("");
			}
		}
		else
		{
			share("");
		}
	}

	/**
	 * Launch OS-specific dialog to share the payload string.
	 *
	 * @param location the locational information of the user,
	 */
	private void share(String location)
	{
		String payload = message.getText().toString();

		// An empty message falls back to a localised title, so the shared text never consists of
		// just the location and the signature.
		if (payload.isEmpty())
		{
			payload = LocalisationHelper.localise("_IMSAFE_NAVIGATION_TITLE");
		}

		boolean includeLocation = false;

		if (currentLocation.isChecked())
		{
			if (TextUtils.isEmpty(location))
			{
				Toast.makeText(this.getActivity(), LocalisationHelper.localise("_IMSAFE_LOCATION_FAILED"), Toast.LENGTH_SHORT).show();
			}
			else
			{
				payload += ". " + location;
				includeLocation = true;
			}
		}

		payload += " " + LocalisationHelper.localise("_IMSAFE_MESSAGE_SIGNATURE");

		Bundle bundle = new Bundle();
		bundle.putString("action", "Share");
		// The analytics flag is the string "true" only when location text was actually appended.
		bundle.putString("location", String.valueOf(includeLocation));
		AnalyticsHelper.sendEvent("iamSafe", bundle);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, payload);
		startActivity(Intent.createChooser(shareIntent, "Share via"));
	}

	@Override
	public void onDestroyView()
	{
		/**
		 * Save the current message in case the user closes the toolkit.
		 */
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		// Only a non-empty message that differs from the stored one is saved and counted as an
		// edit, so clearing the field keeps the previously saved message.
		if (!TextUtils.isEmpty(message.getText().toString()) && !p.getString(PREFS_IM_SAFE_MESSAGE, "").equals(message.getText().toString()))
		{
			AnalyticsHelper.sendAction("iamSafe", "Edit");
			p.edit().putString(PREFS_IM_SAFE_MESSAGE, message.getText().toString()).apply();
		}

		super.onDestroyView();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		/**
		 * Stores the checked state of the 'Include Location' check box.
		 */
		PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit().putBoolean(PREFS_SHARE_LOCATION, isChecked).apply();

		// The choice is stored before the permission check, so a ticked box is remembered even
		// while the permission request is pending.
		if (isChecked)
		{
			if (!PermissionHelper.hasPermission(this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION))
			{
				// Request code 1 must match the case in onRequestPermissionsResult, which calls
				// this method again once the permission is granted.
				PermissionHelper.doPermissionCheck(this, Manifest.permission.ACCESS_FINE_LOCATION, 1, null);
				return;
			}

			/**
			 * User toggled on location checkbox. Make a request to get current location.
			 */
			if (Bearing.isLocationServicesAvailable(this.getActivity()))
			{
				// Reached only when location services are available; otherwise the tick is stored
				// but nothing is looked up and nothing is shown.
				AnalyticsHelper.sendAction("iamSafe", "Send location");

				final Context context = this.getActivity();
				final UnRotatableProgressDialog progress = new UnRotatableProgressDialog(this.getActivity());
				progress.setMessage(LocalisationHelper.localise("_IMSAFE_LOADINGINDICATOR_LOCATION"));

				// Each callback path below dismisses this dialog: on timeout, on a null location,
				// and on geocoding success or failure.
				progress.show(context);

				Bearing.with(context)
						.locate()
						.accuracy(Accuracy.MEDIUM)
						.fallback(1, 3000)
						.cache(true, DateUtils.MINUTE_IN_MILLIS * 10)
						.listen(new LocationListener()
						{
							@Override
							public void onTimeout()
							{
								progress.dismiss(ImSafeFragment.this.getActivity());
							}

							@Override
							public void onUpdate(Location location)
							{
								ImSafeFragment.this.location = location;

								if (ImSafeFragment.this.location != null)
								{
									Bearing.with(context)
											.geocode(location)
											.listen(new GeocodingTask.Listener()
											{
												@Override
												public void onSuccess(List<Address> addressList)
												{
													progress.dismiss(ImSafeFragment.this.getActivity());

													if (addressList != null && addressList.size() > 0)
													{
														shareText = "I am safe at " +
																new AddressFormatter(addressList.get(0))
																		.includeAllLines()
																		.build();
													}
												}

												@Override
												public void onFailure()
												{
													/**
													 * dismiss progress dialog
													 */
													progress.dismiss(ImSafeFragment.this.getActivity());
												}
											})
											.start();
								}
								else
								{
									progress.dismiss(ImSafeFragment.this.getActivity());
								}
							}
						})
						.start();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode)
		{
			case 1:
				// The results are empty when the permission request was interrupted
				if (grantResults.length == 0)
				{
					break;
				}

				if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Running the handler again stores true and, now that the permission is held,
					// starts the location lookup.
					onCheckedChanged(currentLocation, true);
				}
				else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
				{
					// Unchecking fires onCheckedChanged with false, which stores it.
					currentLocation.setChecked(false);
				}
				break;
		}
	}
}
