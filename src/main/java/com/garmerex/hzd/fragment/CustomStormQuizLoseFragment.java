/*
 * Quiz-failure screen that localises its views and turns the retake button into a fresh launch of
 * the same quiz page, logging the retake first; any other click goes to the parent.
 */
package com.garmerex.hzd.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.garmerex.lib.hook.EmergencyQuizAnalyticsEventHook;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.ui.quiz.fragment.StormQuizLoseFragment;

public class CustomStormQuizLoseFragment extends StormQuizLoseFragment
{

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		LocalisationHelper.localise(this);
	}

	//region Click
	@Override
	public void onClick(View element)
	{
		if(element == retake)
		{
			EmergencyQuizAnalyticsEventHook.onQuizRetake(getActivity(), getPage());
			// Reopen the quiz page and close this one
			Intent intent = UiSettings.getInstance().getIntentFactory().getIntentForPageUri(getActivity(), Uri.parse("cache://pages/" + getPage().getId() + ".json"));
			// If no intent is built for the page URI, nothing happens and this screen stays open.
			if(intent != null)
			{
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		}
		else
		{
			super.onClick(element);
		}
	}
	//endregion

}
