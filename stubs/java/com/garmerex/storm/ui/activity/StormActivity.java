// Stands in for the storm framework: hosts the fragment of one page (extra stormui.uri).
package com.garmerex.storm.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.fragment.StormFragment;

public class StormActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		String uri = getIntent().getStringExtra(StormFragment.ARG_URI);
		FragmentIntent fragmentIntent = uri != null ? UiSettings.getInstance().getIntentFactory().getFragmentIntentForPageUri(Uri.parse(uri)) : null;

		if (fragmentIntent == null)
		{
			finish();
			return;
		}

		if (savedInstanceState == null)
		{
			Bundle arguments = fragmentIntent.getArguments() != null ? fragmentIntent.getArguments() : new Bundle();
			Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentIntent.getFragment().getName());
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
