// Stands in for the storm framework's quiz module: the win page of a quiz, showing the badge earned.
package com.garmerex.storm.ui.quiz.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;

public class StormQuizWinFragment extends Fragment implements View.OnClickListener
{
	private QuizPage page;

	/**
	 * @return the quiz won, from the "quiz_page" URI its page was opened with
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
		BadgeProperty badge = BadgeManager.getInstance().getBadgeById(getPage().getBadgeId());
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		int size = (int)(160 * context.getResources().getDisplayMetrics().density);

		ImageView icon = new ImageView(context);
		ImageHelper.displayImage(icon, badge.getIcon());
		layout.addView(icon, new LinearLayout.LayoutParams(size, size));
		TextView message = new TextView(context);
		message.setText("Well done! You have earned the badge");
		layout.addView(message);
		TextView title = new TextView(context);
		title.setTextSize(22);
		title.setText(UiSettings.getInstance().getTextProcessor().process(badge.getTitle()));
		layout.addView(title);
		Button done = new Button(context);
		done.setText("Done");
		done.setOnClickListener(this);
		layout.addView(done);
		return layout;
	}

	@Override
	public void onClick(View view)
	{
		getActivity().finish();
	}
}
