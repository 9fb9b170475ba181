/*
 * Walks a location, passed in the launching intent as Kryo bytes, through up to three steps: a
 * question step, a people step, then a finish step picked by the first-location flag. next() and
 * finishAdd() swap the shown step in the one fragment holder, with index recording whether the
 * question or a later step is showing. addLocationToAPI adds the location to the user manager and
 * syncs. The sync listener then either saves it and stores the pending contacts under the location
 * identifier, or rolls it back, and sets the activity result in both cases.
 */
package com.garmerex.hzd.location;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.fragment.AddLocationFinishFragment;
import com.garmerex.hzd.location.fragment.AddPeopleFragment;
import com.garmerex.hzd.location.fragment.AddPeopleQuestionFragment;
import com.garmerex.hzd.signup.fragment.AddFirstLocationFinishFragment;
import com.garmerex.hzd.signup.fragment.AddFirstLocationFragment;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.callumtaylor.asynchttp.obj.ConnectionInfo;

@Views.Injectable public class AddPeopleActivity extends AppCompatActivity
{
	@Views.InjectView(R.id.fragment_holder)
	private FrameLayout frameLayout;

	@Views.InjectView(R.id.cancel)
	private View cancel;

	private AddPeopleQuestionFragment questionFragment;

	/**
	 * Either the first-location or the normal finish step, picked in onCreate from the intent
	 * flag.
	 */
	private Fragment finishFragment;

	/**
	 * 0 while the question step shows and 1 from the people step on; it never goes past 1.
	 */
	private int index = 0;

	private AddPeopleFragment peopleFragment;

	private MonitoredLocation location;

	/**
	 * A committed transaction cannot be reused, so each step change begins a new one here.
	 */
	private FragmentTransaction transaction;

	/**
	 * Null until addLocationToAPI runs; the sync listener and onDestroy both dismiss it.
	 */
	private ProgressDialog progress;

	public MonitoredLocation getLocation()
	{
		return location;
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_people_holder);
		LocalisationHelper.localise(this);
		Views.inject(this);
		// The intent extras must hold "result_monitored_location" as Kryo bytes. The same
		// extras are handed to every step fragment. A recreated activity (e.g. after rotation)
		// needs the location and the later steps again too.
		location = KryoManager.getInstance().fromBytes(getIntent().getExtras().getByteArray(SearchLocationActivity.RESULT_LOCATION), MonitoredLocation.class);
		// All three steps are built on every create, restore included, but only the first create
		// adds one to the holder.
		questionFragment = (AddPeopleQuestionFragment) Fragment.instantiate(this, AddPeopleQuestionFragment.class.getName(), getIntent().getExtras());
		peopleFragment = (AddPeopleFragment) Fragment.instantiate(this, AddPeopleFragment.class.getName(), getIntent().getExtras());
		// The flag reads as false when the extra is absent, which picks the normal finish step.
		if (getIntent().getBooleanExtra(AddFirstLocationFragment.KEY_IS_FIRST_LOCATION, false) == true)
		{
			finishFragment = Fragment.instantiate(this, AddFirstLocationFinishFragment.class.getName(), getIntent().getExtras());

		}
		else
		{
			finishFragment = Fragment.instantiate(this, AddLocationFinishFragment.class.getName(), getIntent().getExtras());
		}
		// On recreate the fragment manager has already put back the step that was showing, so
		// replacing it here would restart the flow at the question.
		if (savedInstanceState == null)
		{
			transaction = this.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_holder, questionFragment).commit();
		}
		else
		{
			// The fragment manager has put back the step that was showing; the step counter and
			// the cancel button follow it.
			Fragment shown = this.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
			// For example, a restored people step gives index 1, so the next call to next() goes
			// on to the finish step; a restored finish step also gives 1.
			index = (shown instanceof AddPeopleQuestionFragment) ? 0 : 1;
			if (!(shown instanceof AddPeopleQuestionFragment) && !(shown instanceof AddPeopleFragment))
			{
				cancel.setVisibility(View.GONE);
			}
		}
	}

	public void next()
	{
		transaction = this.getSupportFragmentManager().beginTransaction();
		// Trace: the first call shows the people step and sets index to 1; the second shows the
		// finish step and hides cancel, leaving index at 1.
		if (index == 0)
		{
			transaction.replace(R.id.fragment_holder, peopleFragment).commit();
			index++;
		}
		else if (index == 1)
		{
			transaction.replace(R.id.fragment_holder, finishFragment).commit();
			cancel.setVisibility(View.GONE);
		}

	}

	/**
	 * Goes straight to the finish step from any step and leaves index unchanged.
	 */
	public void finishAdd()
	{
		transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_holder, finishFragment).commit();
		cancel.setVisibility(View.GONE);

	}

	@Override protected void onDestroy()
	{
		// The sync may answer after this screen is gone (rotation or back): its dialog goes with
		// the screen, so the answer's dismiss finds nothing to remove.
		if (progress != null)
		{
			progress.dismiss();
		}
		super.onDestroy();
	}

	@Views.OnClick public void onCancelClick(View view)
	{
		// SearchLocationActivity finishes itself too when it gets this code back.
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * The location is added locally before the sync so the sync carries it. finish only decides
	 * whether the screen closes after the reply; the result is set either way.
	 */
	public void addLocationToAPI(final boolean finish)
	{
		UserManager.getInstance().addLocation(location);
		progress = new ProgressDialog(this);
		progress.setMessage(LocalisationHelper.localise("_SETUP_LOCATION_ACTIVITY_ADD_MESSAGE"));
		progress.show();

		UserManager.getInstance().addListener(new com.garmerex.alerts.lib.manager.UserManager.SimpleListener()
		{
			@Override public void onUserLocationsSynced(List<MonitoredLocation> locations)
			{
				// The listener removes itself first, so each call to this method handles a single
				// sync reply.
				UserManager.getInstance().removeListener(this);
				progress.dismiss();
				UserManager.getInstance().save();

				SharedPreferences preferences = AddPeopleActivity.this.getPreferences(Context.MODE_PRIVATE);
				// getPreferences reads this activity's own private file, and the set is empty when
				// nothing was stored; the set is copied into the "contacts" file under the
				// location identifier.
				Set<String> pending = preferences.getStringSet(AddPeopleFragment.KEY_PENDING_CONTACTS, Collections.<String>emptySet());

				SharedPreferences contactStore = getSharedPreferences("contacts", MODE_PRIVATE);

				contactStore.edit().putStringSet(AddPeopleActivity.this.location.getIdentifier(), pending).apply();

				Intent intent = new Intent();
				// The location goes back re-encoded under the same key it arrived with.
				intent.putExtra(SearchLocationActivity.RESULT_LOCATION, KryoManager.getInstance().asBytes(AddPeopleActivity.this.location));
				setResult(RESULT_OK, intent);
				if (finish == true)
				{
					AddPeopleActivity.this.finish();
				}
			}

			@Override public void onUserSyncFail(ConnectionInfo info, Object errorObject)
			{
				UserManager.getInstance().removeListener(this);
				progress.dismiss();
				// Undoes the local add from the top of the method and saves, so the stored list no
				// longer holds the location.
				UserManager.getInstance().removeLocation(location);
				UserManager.getInstance().save();
				Toast.makeText(AddPeopleActivity.this, LocalisationHelper.localise("_SETUP_LOCATION_ALERT_ADDFAILED_TITLE"), Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				if (finish == true)
				{
					AddPeopleActivity.this.finish();
				}
			}
		});
		// The listener is registered before the sync starts, so the reply reaches it.
		UserManager.getInstance().syncLocations();
	}
}
