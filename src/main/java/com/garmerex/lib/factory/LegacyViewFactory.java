/*
 * Builds the table that maps view names from legacy page data to a DefaultViewResolver pairing a
 * model class with a view holder factory. Every LegacyViews constant is added first under its enum
 * name, then fixed names follow. HashMap.put replaces on a duplicate key, so whichever entry comes
 * last for a name is the one returned.
 */
package com.garmerex.lib.factory;

import com.garmerex.storm.ui.lib.migration.LegacyViews;
import com.garmerex.storm.ui.lib.resolver.DefaultViewResolver;
import com.garmerex.storm.ui.lib.resolver.ViewResolver;
import com.garmerex.storm.ui.model.list.Divider;
import com.garmerex.storm.ui.model.list.List;
import com.garmerex.storm.ui.model.list.VideoListItem;
import com.garmerex.storm.ui.model.list.collection.AppCollectionItem;
import com.garmerex.storm.ui.quiz.model.grid.QuizGridItem;
import com.garmerex.storm.ui.quiz.model.list.collection.QuizCollectionItem;
import com.garmerex.storm.ui.quiz.model.quiz.AreaQuizItem;
import com.garmerex.storm.ui.quiz.model.quiz.ImageQuizItem;
import com.garmerex.storm.ui.quiz.model.quiz.SliderQuizItem;
import com.garmerex.storm.ui.quiz.model.quiz.TextQuizItem;
import com.garmerex.storm.ui.quiz.view.holder.AreaQuizItemViewHolder;
import com.garmerex.storm.ui.quiz.view.holder.ImageQuizItemViewHolder;
import com.garmerex.storm.ui.quiz.view.holder.SliderQuizItemViewHolder;
import com.garmerex.storm.ui.quiz.view.holder.TextQuizItemViewHolder;
import com.garmerex.storm.ui.quiz.view.holder.grid.QuizGridItemViewHolder;
import com.garmerex.storm.ui.view.holder.list.AppCollectionItemViewHolder;
import com.garmerex.storm.ui.view.holder.list.DividerViewHolder;
import com.garmerex.storm.ui.view.holder.list.ListFooterViewHolder;
import com.garmerex.storm.ui.view.holder.list.ListHeaderViewHolder;
import com.garmerex.storm.ui.view.holder.list.VideoListItemViewHolder;
import com.garmerex.view.AppLinkProperty;
import com.garmerex.view.CardFooter;
import com.garmerex.view.QuizBadgeShowcaseItem;
import com.garmerex.view.holder.CardFooterViewHolder;
import com.garmerex.view.holder.CustomAppCollectionItemViewHolder;
import com.garmerex.view.holder.CustomQuizCollectionItemViewHolder;
import com.garmerex.view.holder.QuizBadgeShowcaseItemViewHolder;

import java.util.HashMap;
import java.util.Map;

public class LegacyViewFactory
{

	/**
	 * @return Map of String,ViewResolver making ViewResolvers for legacy views
	 */
	public static Map<String, ViewResolver> getLegacyViewResolvers()
	{
		// A new map is created on each call, so callers receive their own mutable copy and changes
		// do not carry over to later calls.
		Map<String, ViewResolver> res = new HashMap<String, ViewResolver>();

		for (LegacyViews legacyView : LegacyViews.values()) {
			DefaultViewResolver defaultViewResolver = new DefaultViewResolver(legacyView.getModel(), legacyView.getHolder());
			// Keys are the enum constant names as declared, so a hand-added key below with the
			// same name overrides the enum's resolver.
			res.put(legacyView.name(), defaultViewResolver);
		}

		res.put("AppCollectionCell", new DefaultViewResolver(AppCollectionItem.class, AppCollectionItemViewHolder.Factory.class));

		// Legacy question names map to the library quiz item models; each pairs with the matching
		// holder's nested Factory class.
		res.put("TextSelectionQuestion", new DefaultViewResolver(TextQuizItem.class, TextQuizItemViewHolder.Factory.class));
		res.put("QuizGridCell", new DefaultViewResolver(QuizGridItem.class, QuizGridItemViewHolder.Factory.class));

		// Quiz collection items use the app's CustomQuizCollectionItemViewHolder factory with the
		// library QuizCollectionItem model.
		res.put("CustomQuizCollectionItem", new DefaultViewResolver(QuizCollectionItem.class, CustomQuizCollectionItemViewHolder.Factory.class));

		res.put("ImageSelectionQuestion", new DefaultViewResolver(ImageQuizItem.class, ImageQuizItemViewHolder.Factory.class));
		res.put("ImageSliderSelectionQuestion", new DefaultViewResolver(SliderQuizItem.class, SliderQuizItemViewHolder.Factory.class));
		res.put("AreaSelectionQuestion", new DefaultViewResolver(AreaQuizItem.class, AreaQuizItemViewHolder.Factory.class));

		res.put("MultiVideoListItemView", new DefaultViewResolver(VideoListItem.class, VideoListItemViewHolder.Factory.class));
		// Legacy cube views
		res.put("_ListHeader", new DefaultViewResolver(List.ListHeader.class, ListHeaderViewHolder.Factory.class));
		// Header, footer and divider names carry a leading underscore and pair with the library
		// list holders; _CardFooter uses the app's own CardFooter model and holder.
		res.put("_ListFooter", new DefaultViewResolver(List.ListFooter.class, ListFooterViewHolder.Factory.class));
		res.put("_Divider", new DefaultViewResolver(Divider.class, DividerViewHolder.Factory.class));
		res.put("_CardFooter", new DefaultViewResolver(CardFooter.class, CardFooterViewHolder.Factory.class));
		// AppLink is registered with a null holder factory, so its resolver supplies only the
		// AppLinkProperty model class.
		res.put("AppLink", new DefaultViewResolver(AppLinkProperty.class, null));
		res.put("QuizBadgeShowcase", new DefaultViewResolver(QuizBadgeShowcaseItem.class, QuizBadgeShowcaseItemViewHolder.Factory.class));

		// AppCollectionCell was put earlier with the library holder; this second put replaces it,
		// so the map keeps CustomAppCollectionItemViewHolder for that name.
		res.put("AppCollectionCell", new DefaultViewResolver(AppCollectionItem.class, CustomAppCollectionItemViewHolder.Factory.class));

		return res;

	}
}
