// Stands in for the storm framework's quiz module: a question answered by choosing among texts.
package com.garmerex.storm.ui.quiz.model.quiz;

import com.garmerex.storm.ui.model.property.TextProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class TextQuizItem extends QuizItem
{
	protected List<TextProperty> options = new ArrayList<>();
}
