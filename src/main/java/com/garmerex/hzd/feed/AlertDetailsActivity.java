package com.garmerex.hzd.feed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.garmerex.hzd.FragmentHolderActivity;
import com.garmerex.hzd.feed.fragment.AlertDetailsFragment;

/**
 * Opened with "alert" (Kryo bytes), or by an alert's share link, whose last path segment is the alert id.
 */
public class AlertDetailsActivity extends FragmentHolderActivity
{
	@Override protected Class<? extends Fragment> getFragmentClass()
	{
		return AlertDetailsFragment.class;
	}

	@Override protected Bundle getFragmentArguments()
	{
		Bundle arguments = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		if (getIntent().getData() != null)
		{
			arguments.putString("alert_id", getIntent().getData().getLastPathSegment());
		}
		return arguments;
	}
}
