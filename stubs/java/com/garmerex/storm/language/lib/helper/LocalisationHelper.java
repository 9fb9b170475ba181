// Stands in for the storm framework: replaces language keys (_KEY) in Strings and in the texts of views.
package com.garmerex.storm.language.lib.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmerex.storm.LanguageSettings;
import com.garmerex.storm.language.lib.processor.Mapping;

public class LocalisationHelper
{
	/**
	 * @return the value of a _KEY found in the language file; any other text as it is
	 */
	public static String localise(String text)
	{
		if (text == null || !text.startsWith("_"))
		{
			return text;
		}

		String value = LanguageSettings.getInstance().getLanguageManager().getValue(text);
		return value != null ? value : text;
	}

	public static void localise(Activity activity)
	{
		if (activity.getTitle() != null)
		{
			activity.setTitle(localise(activity.getTitle().toString()));
		}

		localise(activity.getWindow().getDecorView());
	}

	public static void localise(Fragment fragment)
	{
		if (fragment.getView() != null)
		{
			localise(fragment.getView());
		}
	}

	public static void localise(View view, Mapping... mappings)
	{
		if (view instanceof TextView)
		{
			TextView textView = (TextView)view;
			if (textView.getText() != null)
			{
				textView.setText(localise(textView.getText().toString()));
			}
			if (textView.getHint() != null)
			{
				textView.setHint(localise(textView.getHint().toString()));
			}
		}

		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup)view;
			for (int index = 0; index < group.getChildCount(); index++)
			{
				localise(group.getChildAt(index), mappings);
			}
		}
	}
}
