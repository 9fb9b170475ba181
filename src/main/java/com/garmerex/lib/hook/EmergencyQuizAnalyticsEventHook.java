/*
 * Reports quiz lifecycle events to analytics, each carrying the quiz's processed title as name and
 * its page id as id. Start, win and loss arrive through the QuizEventHook callbacks, and selected
 * options are not reported. Retakes are logged through the static onQuizRetake, which callers
 * invoke directly rather than through the hook.
 */
package com.garmerex.lib.hook;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.quiz.lib.QuizEventHook;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;
import com.garmerex.storm.ui.quiz.model.quiz.QuizItem;

public class EmergencyQuizAnalyticsEventHook extends QuizEventHook {

	@Override
	public void onQuizStarted(Context context, QuizPage page) {
		Bundle parameters = new Bundle();
		parameters.putString("name", UiSettings.getInstance().getTextProcessor().process(page.getTitle()));
		parameters.putString("id", page.getId());
		AnalyticsHelper.sendEvent("testStart", parameters);
	}

	@Override
	public void onQuizLost(Context context, QuizPage page, boolean[] results) {

		Bundle parameters = new Bundle();

		String title = UiSettings.getInstance().getTextProcessor().process(page.getTitle());

		int correct = 0;
		int incorrect = 0;

		// A results array of true, false, false gives 1 correct and 2 incorrect; an empty array
		// gives 0 and 0.
		for (boolean result : results) {
			if (result) {
				correct++;
			}
		}

		incorrect = results.length - correct;

		parameters.putString("name", title);
		parameters.putString("id", page.getId());
		parameters.putInt("correct", correct);
		parameters.putInt("incorrect", incorrect);
		AnalyticsHelper.sendEvent("testLose", parameters);
	}

	@Override
	public void onQuizWon(Context context, QuizPage page) {
		Bundle parameters = new Bundle();
		parameters.putString("name", UiSettings.getInstance().getTextProcessor().process(page.getTitle()));
		parameters.putString("id", page.getId());
		AnalyticsHelper.sendEvent("testWin", parameters);
	}

	@Override
	public void onQuizOptionSelected(Context context, View view, QuizItem item, Object option) {

	}

	/**
	 * Static, so a retake can be logged without an instance of the hook.
	 */
	public static void onQuizRetake(Context context, QuizPage page) {
		Bundle parameters = new Bundle();
		parameters.putString("name", UiSettings.getInstance().getTextProcessor().process(page.getTitle()));
		parameters.putString("id", page.getId());

		AnalyticsHelper.sendEvent("testReattempt", parameters);
	}
}
