/*
 * Edits and shares a household plan made of five text fields: two meeting points, an evacuation
 * point, and an out-of-town contact's name and number. The fields are filled from default shared
 * preferences when the activity is created and are all written back when the fragment is
 * destroyed. The options menu's share item turns the non-empty fields into headed plain text with
 * a footer and passes it to the system chooser. The class extends android.app.Fragment, matching
 * the host's use of getFragmentManager.
 */
package com.garmerex.hzd.toolkit.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.garmerex.hzd.R;
import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

@Views.Injectable
public class MakePlanFragment extends Fragment
{
	@Views.InjectView(R.id.outside_home_meeting)
	private EditText mOutsideText;

	@Views.InjectView(R.id.outside_neighbourhood_meeting)
	private EditText mOutsideNeighborhood;

	@Views.InjectView(R.id.evacuation_point)
	private EditText mEvacuation;

	@Views.InjectView(R.id.out_town_contact_name)
	private EditText mContactName;

	@Views.InjectView(R.id.out_town_contact_number)
	private EditText mContactNumber;

	/**
	 * Earlier sessions saved under these exact strings, so renaming any of them, spelling
	 * included, would lose the stored values.
	 */
	private static final String PREFS_OUTSIDE_HOME_MEETING_POINT = "outside_home";
	private static final String PREFS_OUTSIDE_NEIGHBORHOOD_MEETING_POINT = "outside_neighnorhood";
	private static final String PREFS_EVACUATION_POINT = "evac_point";
	private static final String PREFS_OUT_TOWN_CONTACT_NAME = "contact_name";
	private static final String PREFS_OUT_TOWN_CONTACT_NUMBER = "contact_number";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.make_plan_view, container, false);
		Views.inject(this, root);
		LocalisationHelper.localise(root);

		// Without this call, onCreateOptionsMenu is never invoked and the share item never
		// appears.
		setHasOptionsMenu(true);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// The cast below requires the host to be an AppCompatActivity with a support action bar.
		// The home indicator becomes a done icon, which the host treats like its done item.
		super.onActivityCreated(savedInstanceState);

		((AppCompatActivity) this.getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_done_white_24dp);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		// A missing key returns null, and setText(null) leaves the field empty.
		mOutsideText.setText(p.getString(PREFS_OUTSIDE_HOME_MEETING_POINT, null));
		mOutsideNeighborhood.setText(p.getString(PREFS_OUTSIDE_NEIGHBORHOOD_MEETING_POINT, null));
		mEvacuation.setText(p.getString(PREFS_EVACUATION_POINT, null));
		mContactName.setText(p.getString(PREFS_OUT_TOWN_CONTACT_NAME, null));
		mContactNumber.setText(p.getString(PREFS_OUT_TOWN_CONTACT_NUMBER, null));

		// These listeners only report analytics; the contact number field has none.
		mOutsideText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AnalyticsHelper.sendAction("makeAPlan", "Meet point 1");
			}
		});

		mOutsideNeighborhood.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AnalyticsHelper.sendAction("makeAPlan", "Meet point 2");
			}
		});

		mEvacuation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AnalyticsHelper.sendAction("makeAPlan", "Evacuation point");
			}
		});

		mContactName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AnalyticsHelper.sendAction("makeAPlan", "Out of town contact");
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_alert_share, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_item_share)
		{
			shareIntent();
		}

		// Even after sharing, the result comes from the superclass rather than true.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MakePlanFragment.this.getActivity()).edit();
		// Every field is written, including empty ones as empty strings, so clearing a field also
		// clears its saved value.
		editor.putString(PREFS_OUTSIDE_HOME_MEETING_POINT, mOutsideText.getText().toString());
		editor.putString(PREFS_OUTSIDE_NEIGHBORHOOD_MEETING_POINT, mOutsideNeighborhood.getText().toString());
		editor.putString(PREFS_EVACUATION_POINT, mEvacuation.getText().toString());
		editor.putString(PREFS_OUT_TOWN_CONTACT_NAME, mContactName.getText().toString());
		editor.putString(PREFS_OUT_TOWN_CONTACT_NUMBER, mContactNumber.getText().toString());
		editor.apply();

		// Sent on every destroy of this fragment, not only when the done icon is pressed.
		AnalyticsHelper.sendAction("makeAPlan", "Finish plan - Done");
	}

	private void shareIntent()
	{
		StringBuilder builder = new StringBuilder();

		// Each non-empty field adds a line "Header: value" ending in %n, the platform line
		// separator.
		if (mOutsideText.getText().length() > 0)
		{
			builder.append(String.format("%s: %s%n", LocalisationHelper.localise("_MAKEAPLAN_SECTION_HOUSEMEETING_HEADER"), mOutsideText.getText().toString()));
		}

		if (mOutsideNeighborhood.getText().length() > 0)
		{
			builder.append(String.format("%s: %s%n", LocalisationHelper.localise("_MAKEAPLAN_SECTION_NEIGHBOURHOODMEETING_HEADER"), mOutsideNeighborhood.getText().toString()));

		}

		if (mEvacuation.getText().length() > 0)
		{
			builder.append(String.format("%s: %s%n", LocalisationHelper.localise("_MAKEAPLAN_SECTION_EVACUATIONPOINT_HEADER"), mEvacuation.getText().toString()));

		}

		// The number appears only together with a name. Name "Sam" and number "555" give "Header:
		// Sam (555)" and a newline. A name alone ends with '\n', and a number without a name is
		// left out.
		if (mContactName.getText().length() > 0)
		{
			builder.append(String.format("%s: %s", LocalisationHelper.localise("_MAKEAPLAN_SECTION_CONTACT_HEADER"), mContactName.getText().toString()));
			if (mContactNumber.getText().length() > 0)
			{
				builder.append(String.format(" (%s)%n", mContactNumber.getText().toString()));
			}
			else
			{
				builder.append('\n');
			}
		}

		// A blank line comes before the localised footer, which is always added, so even an empty
		// plan shares the footer.
		builder.append('\n');
		builder.append(LocalisationHelper.localise("_MAKEPLAN_FOOTER"));

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
		shareIntent.setType("text/plain");
		startActivity(Intent.createChooser(shareIntent, LocalisationHelper.localise("Share via")));
	}
}
