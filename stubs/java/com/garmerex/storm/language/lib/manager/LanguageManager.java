// Stands in for the storm framework: the language file of the content bundle (key to text), in the content language
// stored under "locale" in the default preferences, else en_GB.
package com.garmerex.storm.language.lib.manager;

import android.content.Context;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.UiSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.util.Map;

public class LanguageManager
{
	/**
	 * The content language while none is stored
	 */
	public static final String LOCALE = "en_GB";

	/**
	 * The default preference that holds the content language, such as cy_GB
	 */
	public static final String PREFERENCE = "locale";

	private Map<String, String> values;

	public String getLocale(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE, LOCALE);
	}

	/**
	 * @return the text of the key, or null when the language file has none
	 */
	public String getValue(String key)
	{
		if (values == null)
		{
			try (InputStreamReader reader = new InputStreamReader(UiSettings.getInstance().getFileFactory().loadFromUri(Uri.parse("cache://languages/" + getLocale(ContentSettings.getInstance().getContext()) + ".json")), "UTF-8"))
			{
				values = new Gson().fromJson(reader, new TypeToken<Map<String, String>>(){}.getType());
			}
			catch (Exception e)
			{
				throw new IllegalStateException("No language file in the content bundle", e);
			}
		}

		return values.get(key);
	}

	public void reload()
	{
		values = null;
	}
}
