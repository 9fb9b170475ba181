// Stands in for the storm framework's quiz module: a question answered by choosing among pictures, each with its caption.
package com.garmerex.storm.ui.quiz.model.quiz;

import com.garmerex.storm.ui.model.property.ImageProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class ImageQuizItem extends TextQuizItem
{
	protected List<ArrayList<ImageProperty>> images = new ArrayList<>();
}
