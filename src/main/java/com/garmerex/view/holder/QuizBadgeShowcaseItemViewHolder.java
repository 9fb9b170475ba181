/*
 * Shows a list of quiz badges by turning each quiz URI into a collection cell and handing the
 * finished list to a wrapped collection list holder, which owns the actual item view. For each
 * URI, populateView opens the quiz JSON through the app's file factory, reads its badgeId, and
 * builds a QuizCollectionItem that links back to the same URI. The nested Factory first creates
 * the wrapped holder and then wraps it.
 */
package com.garmerex.view.holder;

import android.net.Uri;
import android.view.ViewGroup;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.model.list.collection.CollectionItem;
import com.garmerex.storm.ui.model.list.collection.CollectionListItem;
import com.garmerex.storm.ui.model.property.InternalLinkProperty;
import com.garmerex.storm.ui.model.property.TextProperty;
import com.garmerex.storm.ui.quiz.model.list.collection.QuizCollectionItem;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;
import com.garmerex.storm.ui.view.holder.list.CollectionListItemViewHolder;
import com.garmerex.view.QuizBadgeShowcaseItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;

@Deprecated
public class QuizBadgeShowcaseItemViewHolder extends com.garmerex.storm.ui.view.holder.ViewHolder<QuizBadgeShowcaseItem>
{
	/**
	 * The wrapped holder owns the item view and renders the list built here.
	 */
	private CollectionListItemViewHolder listItemViewHolder;

	public QuizBadgeShowcaseItemViewHolder(CollectionListItemViewHolder collectionListItemViewHolder)
	{
		// Reuses the wrapped holder's item view, so both holders bind the same view.
		super(collectionListItemViewHolder.itemView);

		// Save
		this.listItemViewHolder = collectionListItemViewHolder;
	}

	@Override
	public void populateView(QuizBadgeShowcaseItem item)
	{
		Collection<CollectionItem> collectionItems = new ArrayList<>();
		// With no quizzes the list is empty but is still passed on, so the wrapped holder is
		// repopulated on every call.
		if(item.getQuizzes() != null)
		{
			for(String quiz: item.getQuizzes())
			{
				// Load quiz data and process
				try
				{
					// Create object
					QuizCollectionItem collectionItem = new QuizCollectionItem();

					// Load quiz resource from file system, closing it once read
					JsonElement quizJson;
					// try-with-resources closes the stream whether or not parsing succeeds.
					try (InputStream quizFile = UiSettings.getInstance().getFileFactory().loadFromUri(Uri.parse(quiz)))
					{
						quizJson = new JsonParser().parse(new JsonReader(new InputStreamReader(quizFile)));
					}

					// Get as object
					JsonObject quizObject = quizJson.getAsJsonObject();

					// Extract badge ID
					collectionItem.setBadgeId(quizObject.get("badgeId").getAsString());

					// Set the class name manually
					collectionItem.setClassName("CustomQuizCollectionItem");

					// Create quiz definition
					InternalLinkProperty quizResource = new InternalLinkProperty();
					// The link destination is the same URI the JSON was read from.
					quizResource.setDestination(quiz);
					quizResource.setTitle(new TextProperty());
					collectionItem.setQuiz(quizResource);

					// Add to array
					collectionItems.add(collectionItem);
				}
				catch (Exception e)
				{
					// A quiz that fails to open or parse, or that has no badgeId so that get
					// returns null, is logged and left out, and the loop moves on to the next URI.
					e.printStackTrace();
				}
			}
		}

		// Create collection list
		CollectionListItem list = new CollectionListItem();
		list.setCells(collectionItems);

		// Populate list view
		listItemViewHolder.populateView(list);
	}

	@Deprecated
	public static class Factory extends ViewHolderFactory
	{
		/**
		 * One inner factory is reused for every holder this factory creates.
		 */
		private CollectionListItemViewHolder.Factory collectionListItemFactory = new CollectionListItemViewHolder.Factory();
		@Override
		public QuizBadgeShowcaseItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new QuizBadgeShowcaseItemViewHolder(collectionListItemFactory.createViewHolder(parent));
		}
	}
}
