// Stands in for the storm framework's quiz module: a question's view (its text, its options, and under the last question the button that checks the answers).
package com.garmerex.storm.ui.quiz.view.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.model.property.TextProperty;
import com.garmerex.storm.ui.quiz.lib.QuizEventHook;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;
import com.garmerex.storm.ui.quiz.model.quiz.QuizItem;
import com.garmerex.storm.ui.view.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class QuizItemViewHolder<T extends QuizItem> extends ViewHolder<T> implements View.OnClickListener
{
	protected final TextView title;
	protected final LinearLayout options;
	protected final Button check;
	protected final List<View> optionViews = new ArrayList<>();
	protected T item;

	public QuizItemViewHolder(ViewGroup parent)
	{
		super(new LinearLayout(parent.getContext()));
		Context context = parent.getContext();
		int padding = (int)(16 * context.getResources().getDisplayMetrics().density);

		LinearLayout layout = (LinearLayout)itemView;
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		title = new TextView(context);
		title.setTextSize(18);
		options = new LinearLayout(context);
		options.setOrientation(LinearLayout.VERTICAL);
		check = new Button(context);
		check.setText("Check answers");
		check.setOnClickListener(this);

		layout.addView(title);
		layout.addView(options);
		layout.addView(check);
	}

	@Override
	public void populateView(T item)
	{
		this.item = item;
		title.setText(text(item.getTitle()));
		options.removeAllViews();
		optionViews.clear();
		populateOptions(item);
		showSelection();

		List<QuizItem> questions = item.getPage().getQuestions();
		check.setVisibility(questions.get(questions.size() - 1) == item ? View.VISIBLE : View.GONE);
	}

	/**
	 * Adds the views of the item's options, each through {@link #addOption(View, int)} or {@link #onOptionSelected(View, Object)}
	 */
	protected abstract void populateOptions(T item);

	protected void addOption(View view, final int index)
	{
		optionViews.add(view);
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				item.select(index);
				showSelection();
				onOptionSelected(v, index);
			}
		});
	}

	protected void onOptionSelected(View view, Object option)
	{
		for (QuizEventHook hook : QuizEventHook.getHooks())
		{
			hook.onQuizOptionSelected(view.getContext(), view, item, option);
		}
	}

	private void showSelection()
	{
		for (int index = 0; index < optionViews.size(); index++)
		{
			View view = optionViews.get(index);
			boolean selected = item.getSelected().contains(index);
			if (view instanceof CompoundButton)
			{
				((CompoundButton)view).setChecked(selected);
			}
			else
			{
				view.setBackgroundColor(selected ? 0x66FFA000 : Color.TRANSPARENT);
			}
		}
	}

	protected static String text(TextProperty text)
	{
		return UiSettings.getInstance().getTextProcessor().process(text);
	}

	/**
	 * Checks the answers once every question is answered: all right wins the quiz's badge and opens the win page,
	 * otherwise the lose page opens with which answers were right
	 */
	@Override
	public void onClick(View view)
	{
		Context context = view.getContext();
		QuizPage page = item.getPage();
		List<QuizItem> questions = page.getQuestions();
		boolean[] results = new boolean[questions.size()];
		boolean won = true;
		for (int index = 0; index < results.length; index++)
		{
			if (!questions.get(index).isAnswered())
			{
				Toast.makeText(context, "Answer every question first", Toast.LENGTH_SHORT).show();
				return;
			}

			results[index] = questions.get(index).isCorrect();
			won &= results[index];
		}

		Intent intent;
		if (won)
		{
			BadgeManager.getInstance().getBadgeById(page.getBadgeId()).setAchieved(context);
			for (QuizEventHook hook : QuizEventHook.getHooks())
			{
				hook.onQuizWon(context, page);
			}

			intent = UiSettings.getInstance().getIntentFactory().getIntentForPageUri(context, Uri.parse(page.getWinUrl()));
		}
		else
		{
			for (QuizEventHook hook : QuizEventHook.getHooks())
			{
				hook.onQuizLost(context, page, results);
			}

			intent = UiSettings.getInstance().getIntentFactory().getIntentForPageUri(context, Uri.parse(page.getLoseUrl()));
			intent.putExtra("quiz_results", results);
		}

		intent.putExtra("quiz_page", "cache://pages/" + page.getId() + ".json");
		context.startActivity(intent);
		if (context instanceof Activity)
		{
			((Activity)context).finish();
		}
	}
}
