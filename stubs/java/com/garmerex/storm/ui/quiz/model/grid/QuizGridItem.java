// Stands in for the storm framework's quiz module: a grid cell showing a quiz's badge and linking to the quiz.
package com.garmerex.storm.ui.quiz.model.grid;

import com.garmerex.storm.ui.quiz.model.list.collection.QuizCollectionItem;

public class QuizGridItem extends QuizCollectionItem
{
}
