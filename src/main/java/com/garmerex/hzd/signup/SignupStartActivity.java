/*
 * Hosts the first signup screen, SignupStartFragment, in the content_holder container. setContent
 * replaces the container's fragment; the one-argument form adds a back-stack entry so Back undoes
 * the swap, and the first fragment is placed without one, so Back from it closes the activity.
 */
package com.garmerex.hzd.signup;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garmerex.hzd.R;
import com.garmerex.hzd.signup.fragment.SignupStartFragment;

public class SignupStartActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_holder);
		setContent(new SignupStartFragment(), false);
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
