/*
 * Hosts the add-first-place signup step in the content_holder container, starting with
 * AddFirstLocationFragment. setContent replaces the container's fragment; the one-argument form
 * also adds a back-stack entry so Back restores the previous fragment, while the first fragment
 * gets none, so Back from it leaves the activity.
 */
package com.garmerex.hzd.signup;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garmerex.hzd.R;
import com.garmerex.hzd.signup.fragment.AddFirstLocationFragment;

public class AddFirstPlaceActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_holder);
		setContent(new AddFirstLocationFragment(), false);

	}

	public void setContent(Fragment f) {
		setContent(f, true);
	}

	public void setContent(Fragment f, boolean addToBackStack) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_holder, f);
		if(addToBackStack) fragmentTransaction.addToBackStack("tag");
		fragmentTransaction.commit();
	}
}
