// Stands in for the storm framework's quiz module: a badge of the content, achieved ones kept in the "badges" preferences.
package com.garmerex.storm.ui.quiz.model.property;

import android.content.Context;
import android.content.SharedPreferences;

import com.garmerex.storm.ui.model.property.ImageProperty;
import com.garmerex.storm.ui.model.property.TextProperty;

import java.util.ArrayList;

import lombok.Getter;

@Getter
public class BadgeProperty
{
	protected String id;
	protected TextProperty title;
	protected ArrayList<ImageProperty> icon;

	public boolean hasAchieved(Context context)
	{
		return preferences(context).getBoolean(id, false);
	}

	public void setAchieved(Context context)
	{
		preferences(context).edit().putBoolean(id, true).apply();
	}

	private static SharedPreferences preferences(Context context)
	{
		return context.getSharedPreferences("badges", Context.MODE_PRIVATE);
	}
}
