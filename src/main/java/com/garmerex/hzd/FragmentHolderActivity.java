/*
 * Subclasses name the fragment class. onCreate sets the holder layout and adds that fragment with
 * the arguments from getFragmentArguments, which a subclass may override.
 */
package com.garmerex.hzd;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Hosts one fragment in R.id.fragment_holder, with the intent's extras as its arguments.
 */
public abstract class FragmentHolderActivity extends AppCompatActivity
{
	protected abstract Class<? extends Fragment> getFragmentClass();

	protected Bundle getFragmentArguments()
	{
		return getIntent().getExtras();
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_holder);
		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would put a second one on top.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_holder, Fragment.instantiate(this, getFragmentClass().getName(), getFragmentArguments()))
				.commit();
		}
	}
}
