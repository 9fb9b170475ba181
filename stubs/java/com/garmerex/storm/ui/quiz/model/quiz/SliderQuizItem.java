// Stands in for the storm framework's quiz module: a question answered by sliding to a value between min and max.
package com.garmerex.storm.ui.quiz.model.quiz;

import com.garmerex.storm.ui.model.property.ImageProperty;

import java.util.ArrayList;

import lombok.Getter;

@Getter
public class SliderQuizItem extends QuizItem
{
	protected ArrayList<ImageProperty> image;
	protected int min;
	protected int max;
}
