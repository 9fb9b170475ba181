/*
 * Final signup step after a place is chosen. It reads the location from the hosting
 * AddPeopleActivity, calls that activity's addLocationToAPI(false) and sets the title to the
 * location's name followed by a localised phrase. Continue logs an analytics action and returns
 * the location to the activity's caller as Kryo bytes under
 * SearchLocationActivity.RESULT_LOCATION, with RESULT_OK. It then closes the activity.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.AddPeopleActivity;
import com.garmerex.hzd.location.SearchLocationActivity;
import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

@Views.Injectable
public class AddFirstLocationFinishFragment extends Fragment {

	@Views.InjectView(R.id.title)
	private TextView title;
	@Views.InjectView(R.id.continue_button)
	private Button continueButton;

	private MonitoredLocation location;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.signup_finish_add_location_view, container, false);
		Views.inject(this, view);
		LocalisationHelper.localise(view);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be an AddPeopleActivity; any other host makes these casts throw
		// ClassCastException.
		location = ((AddPeopleActivity) getActivity()).getLocation();
		((AddPeopleActivity) getActivity()).addLocationToAPI(false);
		// For a location named "Home" the title is "Home", a space, then the localised title text.
		title.setText(String.format("%s %s", location.getName(), LocalisationHelper.localise("_STARTUP_LOCATIONADDED_TITLE")));
	}

	@Views.OnClick(R.id.continue_button)
	public void onContinueButtonClick(View view) {
		AnalyticsHelper.sendAction("onboarding", "Finish");

		Intent intent = new Intent();
		// When location is null the intent carries no extra, but the result is still RESULT_OK.
		if (location != null) {
			intent.putExtra(SearchLocationActivity.RESULT_LOCATION, KryoManager.getInstance().asBytes(location));
		}
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}
}
