// Stands in for the storm framework's quiz module: a question answered by tapping areas of a picture cut in rows x columns.
package com.garmerex.storm.ui.quiz.model.quiz;

import com.garmerex.storm.ui.model.property.ImageProperty;

import java.util.ArrayList;

import lombok.Getter;

@Getter
public class AreaQuizItem extends QuizItem
{
	protected ArrayList<ImageProperty> image;
	protected int rows = 1;
	protected int columns = 1;
}
