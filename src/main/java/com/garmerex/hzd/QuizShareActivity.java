/*
 * Has no screen of its own. onCreate looks up the badge named by the intent, builds the share text
 * from the localised message with the badge title and quiz title, and opens a share chooser.
 * finish always runs, so an unknown badge ends the activity without showing anything.
 */
package com.garmerex.hzd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.ui.model.page.Page;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;

/**
 * Shares an earned badge ({@link Constants#BADGE_ID}) of the quiz page {@link Constants#QUIZ_PAGE}, both by their
 * titles.
 */
public class QuizShareActivity extends Activity
{
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BadgeProperty badge = BadgeManager.getInstance().getBadgeById(getIntent().getStringExtra(Constants.BADGE_ID));
		if (badge != null)
		{
			String title = UiSettings.getInstance().getTextProcessor().process(badge.getTitle());
			Page quiz = UiSettings.getInstance().getViewBuilder().buildPage(Uri.parse(getIntent().getStringExtra(Constants.QUIZ_PAGE)));
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			// The badge title goes into the message as the first format argument and the quiz page
			// title as the second.
			share.putExtra(Intent.EXTRA_TEXT, String.format(LocalisationHelper.localise("_QUIZ_SHARE_MESSAGE"), title, UiSettings.getInstance().getTextProcessor().process(quiz.getTitle())));
			startActivity(Intent.createChooser(share, title));
			AnalyticsHelper.shareQuizBadge(badge, "Android");
		}
		finish();
	}
}
