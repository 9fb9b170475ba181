/*
 * Quiz-success screen that counts wins in shared preferences, offers a rate-the-app dialog on the
 * third win unless the user declined it earlier, broadcasts a badge event and reports the badge to
 * analytics before localising its views.
 */
package com.garmerex.hzd.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.garmerex.hzd.Constants;
import com.garmerex.hzd.R;
import com.garmerex.lib.event.BadgeAchievedEvent;
import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.lib.helper.BusHelper;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.ui.quiz.fragment.StormQuizWinFragment;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;

public class CustomStormQuizWinFragment extends StormQuizWinFragment
{

	/**
	 * Looked up from the page's badge id once the activity exists, then passed to analytics along
	 * with the win count.
	 */
	private BadgeProperty badgeProperty;

	//region Lifecycle
	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Read, incremented and written back in one step, so the first win stores 1, the second 2,
		// and so on; the value persists across launches.
		int rateCounter = preferences.getInt(Constants.PREFERENCE_RATE_THIS_APP_COUNTER, 0) + 1;
		preferences.edit().putInt(Constants.PREFERENCE_RATE_THIS_APP_COUNTER, rateCounter).apply();

		badgeProperty = BadgeManager.getInstance().getBadgeById(getPage().getBadgeId());

		// Equality rather than at-least means the prompt is considered only when the count is
		// exactly 3, not on later wins.
		if (rateCounter == 3)
		{
			showRateThisApp();
		}

		// Trigger update on home screen
		BusHelper.getInstance().post(new BadgeAchievedEvent());

		// Report the earned badge to analytics
		AnalyticsHelper.earnQuizBadge(badgeProperty, rateCounter, BadgeManager.getInstance().getBadges().size());

		//Localise the fragment
		LocalisationHelper.localise(this);
	}

	private void showRateThisApp()
	{
		final Context mContext = getActivity();
		boolean dontRate = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(Constants.PREFERENCE_DONT_RATE, false);

		// Set by the No thanks button below; once true, the dialog is never built.
		if (dontRate)
		{
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Rate " + getString(R.string.app_name));
		builder.setMessage("If you enjoy using "+ getString(R.string.app_name) +", please take a moment to rate it.");
		builder.setPositiveButton("Rate " + getString(R.string.app_name), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				Context context = mContext.getApplicationContext();
				// The store page opened is the one for this app's own package name.
				if(context != null)
				{
					Intent goToMarket = new Intent(Intent.ACTION_VIEW);
					goToMarket.setData(Uri.parse("market://details?id=" + context.getPackageName()));
					mContext.startActivity(goToMarket);
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("No thanks", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				// Only declining records the flag; choosing to rate leaves it unset.
				PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(Constants.PREFERENCE_DONT_RATE, true).apply();
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	//endregion

}
