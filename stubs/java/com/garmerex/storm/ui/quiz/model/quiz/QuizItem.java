// Stands in for the storm framework's quiz module: a question, its correct options in "answer" and the user's choice.
package com.garmerex.storm.ui.quiz.model.quiz;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.property.TextProperty;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
public class QuizItem extends Model
{
	protected TextProperty title;
	protected List<Integer> answer = new ArrayList<>();
	protected transient Set<Integer> selected = new HashSet<>();
	@Setter protected transient QuizPage page;

	/**
	 * Chooses an option: with one right answer it replaces the choice, otherwise it toggles, up to as many as are right
	 */
	public void select(int option)
	{
		if (answer.size() <= 1)
		{
			selected.clear();
			selected.add(option);
		}
		else if (!selected.remove(option) && selected.size() < answer.size())
		{
			selected.add(option);
		}
	}

	public boolean isAnswered()
	{
		return selected.size() == Math.max(answer.size(), 1);
	}

	public boolean isCorrect()
	{
		return selected.equals(new HashSet<>(answer));
	}
}
