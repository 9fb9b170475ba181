/*
 * First-place signup screen. Continue opens SearchLocationActivity for a result, with
 * KEY_IS_FIRST_LOCATION set, and Skip moves straight on. Both a RESULT_OK search result and Skip
 * end in start. start sets completed_startup in the default shared preferences, opens MainActivity
 * and finishes the host. A search that returns any other result code leaves the user on this
 * screen.
 */
package com.garmerex.hzd.signup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.garmerex.hzd.MainActivity;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.SearchLocationActivity;
import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

@Views.Injectable
public class AddFirstLocationFragment extends Fragment {

	/**
	 * Matched in onActivityResult to recognise the reply from this search launch.
	 */
	private static final int REQUEST_ADD_LOCATION = 1;
	/**
	 * Extra key that the search intent carries as true to mark this as the user's first place.
	 */
	public static final String KEY_IS_FIRST_LOCATION = "is_first_location";

	@Views.InjectView(R.id.description)
	private TextView description;
	@Views.InjectView(R.id.continue_button)
	private Button continueButton;
	@Views.InjectView(R.id.skip_button)
	private TextView skipButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.signup_add_location_view, container, false);
		Views.inject(this, view);
		LocalisationHelper.localise(view);

		return view;
	}

	@Views.OnClick(R.id.continue_button)
	public void onContinueButtonClick(View view) {
		AnalyticsHelper.sendAction("onboarding", "Add place");
		Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
		intent.putExtra(KEY_IS_FIRST_LOCATION, true);
		// Launched from the fragment, so the result is delivered to this fragment's
		// onActivityResult.
		startActivityForResult(intent, REQUEST_ADD_LOCATION);
	}

	@Views.OnClick(R.id.skip_button)
	public void onSkipButtonClick(View view) {
		AnalyticsHelper.sendAction("onboarding", "Add place later");
		start();
	}

	private void start() {
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so the flag may reach disk after MainActivity starts.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("completed_startup", true).apply();
		startActivity(new Intent(getActivity(), MainActivity.class));
		getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_ADD_LOCATION && resultCode == Activity.RESULT_OK) {
			start();
		}
	}
}
