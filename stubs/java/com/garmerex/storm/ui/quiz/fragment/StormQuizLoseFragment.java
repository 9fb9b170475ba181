// Stands in for the storm framework's quiz module: the lose page of a quiz, showing which answers were right.
package com.garmerex.storm.ui.quiz.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;
import com.garmerex.storm.ui.quiz.model.quiz.QuizItem;

import java.util.List;

public class StormQuizLoseFragment extends Fragment implements View.OnClickListener
{
	protected Button retake;
	private QuizPage page;

	/**
	 * @return the quiz lost, from the "quiz_page" URI its page was opened with
	 */
	public QuizPage getPage()
	{
		if (page == null)
		{
			page = (QuizPage)UiSettings.getInstance().getViewBuilder().buildPage(Uri.parse(getActivity().getIntent().getStringExtra("quiz_page")));
		}

		return page;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Context context = inflater.getContext();
		int padding = (int)(16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView message = new TextView(context);
		message.setTextSize(22);
		message.setText("Not quite! Your answers:");
		layout.addView(message);

		boolean[] results = getActivity().getIntent().getBooleanArrayExtra("quiz_results");
		List<QuizItem> questions = getPage().getQuestions();
		for (int index = 0; index < questions.size(); index++)
		{
			TextView result = new TextView(context);
			result.setText((results[index] ? "\u2713 Right: " : "\u2717 Wrong: ") + UiSettings.getInstance().getTextProcessor().process(questions.get(index).getTitle()));
			layout.addView(result);
		}

		retake = new Button(context);
		retake.setText("Try again");
		retake.setOnClickListener(this);
		layout.addView(retake);
		return layout;
	}

	@Override
	public void onClick(View view)
	{
		getActivity().finish();
	}
}
