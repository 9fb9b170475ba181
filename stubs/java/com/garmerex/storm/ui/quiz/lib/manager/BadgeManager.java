// Stands in for the storm framework's quiz module: the badges of the installed content bundle.
package com.garmerex.storm.ui.quiz.lib.manager;

import android.net.Uri;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.util.List;

public class BadgeManager
{
	private static BadgeManager instance;
	private List<BadgeProperty> badges;

	public static BadgeManager getInstance()
	{
		if (instance == null)
		{
			instance = new BadgeManager();
		}

		return instance;
	}

	public List<BadgeProperty> getBadges()
	{
		if (badges == null)
		{
			try (InputStreamReader reader = new InputStreamReader(UiSettings.getInstance().getFileFactory().loadFromUri(Uri.parse("cache://data/badges.json")), "UTF-8"))
			{
				badges = new Gson().fromJson(reader, new TypeToken<List<BadgeProperty>>(){}.getType());
			}
			catch (Exception e)
			{
				throw new IllegalStateException("No badges file in the content bundle", e);
			}
		}

		return badges;
	}

	public BadgeProperty getBadgeById(String id)
	{
		for (BadgeProperty badge : getBadges())
		{
			if (badge.getId().equals(id))
			{
				return badge;
			}
		}

		return null;
	}
}
