// Stands in for the storm framework's quiz module: a collection cell showing a quiz's badge and linking to the quiz.
package com.garmerex.storm.ui.quiz.model.list.collection;

import com.garmerex.storm.ui.model.list.collection.CollectionItem;
import com.garmerex.storm.ui.model.property.LinkProperty;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class QuizCollectionItem extends CollectionItem
{
	protected String badgeId;
	protected LinkProperty quiz;
}
