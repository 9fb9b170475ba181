/*
 * Inflates the tutorial_people_view layout and passes the new view to LocalisationHelper.localise
 * before returning it. The view is not attached to the container, as onCreateView requires.
 */
package com.garmerex.hzd.signup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garmerex.hzd.R;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

public class TutorialPeopleFragment extends Fragment
{
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.tutorial_people_view, container, false);
		LocalisationHelper.localise(view);
		return view;
	}
}
