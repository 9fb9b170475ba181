// Stands in for the storm framework: puts the texts of language keys (_KEY) into a preference screen.
package com.garmerex.storm.content.developer.lib.helper;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.garmerex.storm.language.lib.helper.LocalisationHelper;

public class PreferenceHelper
{
	public static void wrapPreferences(PreferenceFragmentCompat fragment)
	{
		localise(fragment.getPreferenceScreen());
	}

	private static void localise(Preference preference)
	{
		if (preference.getTitle() != null)
		{
			preference.setTitle(LocalisationHelper.localise(preference.getTitle().toString()));
		}
		if (preference.getSummary() != null)
		{
			preference.setSummary(LocalisationHelper.localise(preference.getSummary().toString()));
		}
		if (preference instanceof PreferenceGroup)
		{
			for (int index = 0; index < ((PreferenceGroup)preference).getPreferenceCount(); index++)
			{
				localise(((PreferenceGroup)preference).getPreference(index));
			}
		}
	}
}
