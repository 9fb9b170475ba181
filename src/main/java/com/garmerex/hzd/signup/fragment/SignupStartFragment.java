/*
 * Opening signup screen whose Continue button requests fine location, external storage write and
 * contacts permissions in a single request. Whatever the answer, the result handler logs whether
 * location was granted, opens TutorialActivity and finishes the host. Signup therefore continues
 * even when every permission is refused.
 */
package com.garmerex.hzd.signup.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.garmerex.hzd.R;
import com.garmerex.hzd.signup.TutorialActivity;
import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

@Views.Injectable
public class SignupStartFragment extends Fragment {

	@Views.InjectView(R.id.continue_button)
	private Button continueButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.signup_start_view, container, false);
		Views.inject(this, view);
		LocalisationHelper.localise(view);

		return view;
	}

	@Views.OnClick(R.id.continue_button)
	public void onContinueButtonClick(View view) {
		// Request code 1 is the value onRequestPermissionsResult checks before logging.
		requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS}, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 1) {
			// Only grantResults[0] is read, which belongs to fine location, the first permission
			// requested; an empty array from an interrupted request counts as not allowed.
			boolean allow = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			AnalyticsHelper.sendAction("onboarding", allow ? "Allow location" : "Disallow location");
		}

		// Runs for any request code, outside the check above, so the tutorial always follows.
		startActivity(new Intent(getActivity(), TutorialActivity.class));
		getActivity().finish();
	}

}
