package com.garmerex.lib.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils
{
	/**
	 * Every view below the group, at any depth, that is an instance of the class
	 */
	public static <T> List<T> findAllChildrenByInstance(ViewGroup group, Class<T> cls)
	{
		List<T> found = new ArrayList<>();
		for (int index = 0; index < group.getChildCount(); index++)
		{
			View child = group.getChildAt(index);
			if (cls.isInstance(child))
			{
				found.add(cls.cast(child));
			}

			if (child instanceof ViewGroup)
			{
				found.addAll(findAllChildrenByInstance((ViewGroup)child, cls));
			}
		}

		return found;
	}

	/**
	 * The first direct child of the group that is an instance of the class, or null
	 */
	public static <T extends View> T getFirstChildByInstance(ViewGroup group, Class<T> cls)
	{
		for (int index = 0; index < group.getChildCount(); index++)
		{
			if (cls.isInstance(group.getChildAt(index)))
			{
				return cls.cast(group.getChildAt(index));
			}
		}

		return null;
	}
}
