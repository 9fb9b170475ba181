// Stands in for the storm framework: the content "class" names of the framework's own models, with their row views.
package com.garmerex.storm.ui.lib.migration;

import com.garmerex.storm.ui.model.list.ListItem;
import com.garmerex.storm.ui.model.list.collection.CollectionListItem;
import com.garmerex.storm.ui.model.page.Page;
import com.garmerex.storm.ui.model.page.TabbedPageCollection;
import com.garmerex.storm.ui.model.property.ExternalLinkProperty;
import com.garmerex.storm.ui.model.property.InternalLinkProperty;
import com.garmerex.storm.ui.model.property.ShareLinkProperty;
import com.garmerex.storm.ui.model.property.SmsLinkProperty;
import com.garmerex.storm.ui.model.property.UriLinkProperty;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;
import com.garmerex.storm.ui.view.holder.list.CollectionListItemViewHolder;
import com.garmerex.storm.ui.view.holder.list.ListItemViewHolder;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum LegacyViews
{
	ListPage(Page.class, null),
	TabbedPageCollection(TabbedPageCollection.class, null),
	QuizPage(QuizPage.class, null),
	StandardListItem(ListItem.class, ListItemViewHolder.Factory.class),
	CollectionListItemView(CollectionListItem.class, CollectionListItemViewHolder.Factory.class),
	InternalLink(InternalLinkProperty.class, null),
	ExternalLink(ExternalLinkProperty.class, null),
	UriLink(UriLinkProperty.class, null),
	ShareLink(ShareLinkProperty.class, null),
	SmsLink(SmsLinkProperty.class, null);

	private final Class model;
	private final Class holder;
}
