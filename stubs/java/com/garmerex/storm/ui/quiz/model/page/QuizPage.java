// Stands in for the storm framework's quiz module: a quiz page, its questions in "children", the badge it earns.
package com.garmerex.storm.ui.quiz.model.page;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.page.Page;
import com.garmerex.storm.ui.quiz.model.quiz.QuizItem;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class QuizPage extends Page
{
	protected String badgeId;
	protected String winUrl = "storm://pages/quiz_win";
	protected String loseUrl = "storm://pages/quiz_lose";

	@Override
	public List<Model> getChildren()
	{
		for (QuizItem question : getQuestions())
		{
			question.setPage(this);
		}

		return children;
	}

	public List<QuizItem> getQuestions()
	{
		List<QuizItem> questions = new ArrayList<>();
		for (Model child : children)
		{
			if (child instanceof QuizItem)
			{
				questions.add((QuizItem)child);
			}
		}

		return questions;
	}
}
