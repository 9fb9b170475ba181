// Stands in for the storm framework's quiz module: a quiz's cell (the badge's icon, faded until achieved, and its title) that opens the quiz.
package com.garmerex.storm.ui.quiz.view.holder.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.storm.ui.model.property.LinkProperty;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.list.collection.QuizCollectionItem;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;
import com.garmerex.storm.ui.view.holder.ViewHolder;

public class QuizCollectionItemViewHolder extends ViewHolder<QuizCollectionItem>
{
	protected LinkProperty link;
	private ImageView icon;
	private TextView title;

	public QuizCollectionItemViewHolder(View itemView)
	{
		super(itemView);
		icon = find(itemView, ImageView.class);
		title = find(itemView, TextView.class);
		itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (link != null)
				{
					UiSettings.getInstance().getLinkHandler().handleLink(view.getContext(), link);
				}
			}
		});
	}

	@Override
	public void populateView(QuizCollectionItem item)
	{
		link = item.getQuiz();
		BadgeProperty badge = BadgeManager.getInstance().getBadgeById(item.getBadgeId());
		if (badge == null)
		{
			return;
		}

		if (icon != null)
		{
			ImageHelper.displayImage(icon, badge.getIcon());
			icon.setAlpha(badge.hasAchieved(itemView.getContext()) ? 1f : 0.3f);
		}

		if (title != null)
		{
			title.setText(UiSettings.getInstance().getTextProcessor().process(badge.getTitle()));
		}
	}

	/**
	 * @return the first view of the given kind in the tree, the cell's layout naming no ids the quiz module knows
	 */
	private static <V extends View> V find(View view, Class<V> kind)
	{
		if (kind.isInstance(view))
		{
			return kind.cast(view);
		}

		if (view instanceof ViewGroup)
		{
			for (int index = 0; index < ((ViewGroup)view).getChildCount(); index++)
			{
				V found = find(((ViewGroup)view).getChildAt(index), kind);
				if (found != null)
				{
					return found;
				}
			}
		}

		return null;
	}
}
