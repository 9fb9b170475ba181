/*
 * Settings screen that shows the device, legacy device and user ids as summaries and handles three
 * action entries: emailing diagnostic info, opening the store page and emailing a bug report.
 * Tapping the device id five times wipes local preferences, saved files and the stored user,
 * writes a time-based device id and deletes the messaging token in the background.
 */
package com.garmerex.hzd.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.garmerex.hzd.BuildConfig;
import com.garmerex.hzd.R;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.lib.util.DeviceUtils;
import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.content.developer.lib.helper.PreferenceHelper;
import com.garmerex.storm.content.lib.helper.FileHelper;
import com.garmerex.storm.util.lib.manager.FileManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener
{

	private SharedPreferences prefs;
	
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		addPreferencesFromResource(R.xml.preferences);

		PreferenceHelper.wrapPreferences(this);
		
		// Kept for the push id lookup in the send_info handler.
		prefs = getPreferenceManager().getSharedPreferences();
		
		findPreference("device_id").setSummary(DeviceUtils.getAndroidId(getContext()));
		findPreference("legacy_device_id").setSummary(DeviceUtils.getLegacyAndroidId(getContext()));
		findPreference("user_id").setSummary(UserManager.getInstance().getUser().getId());

		// These three share this fragment's onPreferenceClick, which dispatches on the preference
		// key.
		findPreference("send_info").setOnPreferenceClickListener(this);
		findPreference("visit_play").setOnPreferenceClickListener(this);
		findPreference("report_bug").setOnPreferenceClickListener(this);

		// Create new device ID after five taps
		findPreference("device_id").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			// Lives in this anonymous listener, so it counts taps for as long as the listener
			// exists and is never reset.
			private int counter = 0;

			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Pre-increment makes the fifth tap trigger the reset; later taps push the counter
				// past 5 and do nothing.
				if(++counter == 5)
				{
					// Clear preferences
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().clear().apply();
					// Besides the default preferences, these named files are cleared explicitly,
					// since clearing the default file does not touch them.
					getContext().getSharedPreferences("badges", Context.MODE_PRIVATE).edit().clear().apply();
					getContext().getSharedPreferences("contacts", Context.MODE_PRIVATE).edit().clear().apply();
					getContext().getSharedPreferences("deleted_alerts", Context.MODE_PRIVATE).edit().clear().apply();

					// Replace device ID
					getContext().getSharedPreferences("device_id", Context.MODE_PRIVATE).edit().putString("device_id", Long.toString(System.currentTimeMillis())).apply();

					// Delete user
					FileManager.getInstance().removeFile(UserManager.USER_FILE);

					// Update UI
					findPreference("device_id").setSummary(DeviceUtils.getAndroidId(getContext()));

					// Clear the files directory
					FileHelper.deleteRecursive(getContext().getFilesDir());

					// Token deletion runs on a background thread; a failure is logged and recorded
					// in Crashlytics rather than reaching the UI.
					AsyncTask.execute(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								FirebaseMessaging.getInstance().deleteToken();
							}
							catch(Exception e)
							{
								Log.e("3SC", e.getMessage(), e);
								FirebaseCrashlytics.getInstance().recordException(e);
							}
						}
					});

					// Confirm
					Toast.makeText(getContext(), "Created new device ID. Please quit and restart app to create new user.", Toast.LENGTH_SHORT).show();
				}
				// Returning false lets the default click handling continue.
				return false;
			}
		});
	}
	
	@Override
	public boolean onPreferenceClick(Preference element)
	{
		// Each branch returns true once it has launched its intent; a key outside the three
		// returns false.
		if(element.getKey().equals("send_info"))
		{
			// App info
			String message = "Legacy Device id: " + DeviceUtils.getLegacyAndroidId(getContext()) + "<br />";
			message += "Device id: " + DeviceUtils.getAndroidId(getContext()) + "<br />";
			message += "Push id: " + prefs.getString("$push_id", "") + "<br />";
			message += "User id: " + UserManager.getInstance().getUser().getId() + "<br />";
			// If building these lines throws, the rest of this block is skipped and the message
			// continues with the device section.
			try
			{
				message += "App version: " + BuildConfig.VERSION_NAME + "<br />";
				message += "Build number: " + BuildConfig.VERSION_CODE + "<br />";
				message += "Package name: "+getContext().getPackageName();
			}
			catch (Exception e)
			{
			}
			message += "<br /><br />";

			// Add system info
			message += "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "<br />";
			message += "OS Version: " + Build.VERSION.RELEASE;
			
			final Intent it = new Intent(android.content.Intent.ACTION_SEND);
			it.setType("text/html");
			// Html.fromHtml turns the br tags into line breaks in the sent text.
			it.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));
			it.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
			it.putExtra(android.content.Intent.EXTRA_SUBJECT, ContentSettings.getInstance().getAppId() + " (" + getString(R.string.app_name) + ") : Feedback request");
			// A chooser lets the user pick which app sends the message.
			startActivity(Intent.createChooser(it, "Send via"));
			return true;
		}
		else if (element.getKey().equals("visit_play"))
		{
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
			startActivity(intent);
			return true;
		}
		else if(element.getKey().equals("report_bug"))
		{
			// Unlike send_info, the bug report carries only a recipient and subject, leaving the
			// body to the user.
			final Intent it = new Intent(android.content.Intent.ACTION_SEND);
			it.setType("text/html");
			it.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
			it.putExtra(android.content.Intent.EXTRA_SUBJECT, ContentSettings.getInstance().getAppId() + ": " + "Bug report");
			startActivity(Intent.createChooser(it, "Send via"));
			return true;
		}
		return false;
	}
	
}
