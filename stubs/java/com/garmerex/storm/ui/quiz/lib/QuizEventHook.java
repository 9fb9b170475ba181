// Stands in for the storm framework's quiz module: an event hook that also hears a quiz start, an option chosen, a win and a loss.
package com.garmerex.storm.ui.quiz.lib;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.EventHook;
import com.garmerex.storm.ui.model.page.Page;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;
import com.garmerex.storm.ui.quiz.model.quiz.QuizItem;

import java.util.ArrayList;
import java.util.List;

public class QuizEventHook extends EventHook
{
	@Override
	public void onPageOpened(Context context, Fragment fragment, Page page)
	{
		if (page instanceof QuizPage)
		{
			onQuizStarted(context, (QuizPage)page);
		}
	}

	public void onQuizStarted(Context context, QuizPage page)
	{
	}

	public void onQuizOptionSelected(Context context, View view, QuizItem item, Object option)
	{
	}

	public void onQuizWon(Context context, QuizPage page)
	{
	}

	public void onQuizLost(Context context, QuizPage page, boolean[] results)
	{
	}

	/**
	 * @return the registered event hooks that hear quiz events
	 */
	public static List<QuizEventHook> getHooks()
	{
		List<QuizEventHook> hooks = new ArrayList<>();
		for (EventHook hook : UiSettings.getInstance().getEventHooks())
		{
			if (hook instanceof QuizEventHook)
			{
				hooks.add((QuizEventHook)hook);
			}
		}

		return hooks;
	}
}
