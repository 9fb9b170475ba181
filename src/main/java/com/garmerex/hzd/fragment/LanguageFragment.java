/*
 * onCreate fills locales and names in the same order, so a clicked position picks out both. The
 * click saves the locale, runs MainApplication.initAll and starts MainActivity in a new task.
 */
package com.garmerex.hzd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.preference.PreferenceManager;

import com.garmerex.hzd.Constants;
import com.garmerex.hzd.MainActivity;
import com.garmerex.hzd.MainApplication;
import com.garmerex.storm.ContentSettings;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * The languages of the content bundle, each by its own name. Picking one makes it the content language, loads the
 * content again in it and opens the main screen.
 */
public class LanguageFragment extends ListFragment
{
	/**
	 * Holds file names with ".json" removed; each index matches the same row in the list.
	 */
	private String[] locales;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		locales = new File(ContentSettings.getInstance().getContentDirectory(), "languages").list();
		// Sorted by file name, not by the names shown, so the rows follow the locale codes.
		Arrays.sort(locales);
		String[] names = new String[locales.length];
		for (int index = 0; index < locales.length; index++)
		{
			// "fr_FR.json", for example, becomes "fr_FR", its language "fr", and the row shows
			// that language's name written in French.
			locales[index] = locales[index].replace(".json", "");
			Locale language = new Locale(locales[index].split("_")[0]);
			names[index] = language.getDisplayLanguage(language);
		}
		setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
	}

	@Override public void onListItemClick(ListView list, View view, int position, long id)
	{
		// The choice is saved before initAll runs, so the chosen locale is already stored when the
		// content is reloaded.
		PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putString(Constants.PREFS_LOCALE, locales[position]).apply();
		((MainApplication)requireActivity().getApplication()).initAll();
		// CLEAR_TASK drops every activity in the task, so screens built in the old language are
		// closed and MainActivity starts on its own.
		startActivity(new Intent(requireContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}
}
