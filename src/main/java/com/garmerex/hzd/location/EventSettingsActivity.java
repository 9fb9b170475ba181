/*
 * Hosts the event settings fragment, built from the intent extras. Both back and up ask that
 * fragment to generate its settings, then return its location as Kryo bytes with RESULT_OK.
 */
package com.garmerex.hzd.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garmerex.hzd.R;
import com.garmerex.hzd.location.fragment.EventSettingsFragment;
import com.garmerex.hzd.location.fragment.MonitoredLocationNotificationsFragment;
import com.garmerex.lib.manager.KryoManager;

public class EventSettingsActivity extends AppCompatActivity
{
	private EventSettingsFragment eventSettingsFragment;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_holder);
		// This is rebuilt from the extras on every create and swapped in by replace; onBackPressed
		// reads this field, so it must be the instance that is shown.
		eventSettingsFragment = (EventSettingsFragment) Fragment.instantiate(this, EventSettingsFragment.class.getName(), getIntent().getExtras());
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_holder, eventSettingsFragment)
			.commit();
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up is sent through onBackPressed so it returns the same result as back.
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onBackPressed()
	{
		// This runs before the location is read, so the result holds whatever it writes.
		eventSettingsFragment.generateSettings();
		Intent intent = new Intent();
		intent.putExtra(MonitoredLocationNotificationsFragment.EXTRA_LOCATION, KryoManager.getInstance().asBytes(eventSettingsFragment.getLocation()));
		setResult(RESULT_OK, intent);
		// The result is set before super, which closes the activity.
		super.onBackPressed();
	}
}
