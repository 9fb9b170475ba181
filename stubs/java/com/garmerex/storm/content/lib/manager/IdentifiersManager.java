// Stands in for the storm framework: the partner apps of the content bundle (identifier to app).
package com.garmerex.storm.content.lib.manager;

import android.net.Uri;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.content.model.StormApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.util.Map;

public class IdentifiersManager
{
	private static final IdentifiersManager instance = new IdentifiersManager();

	private Map<String, StormApp> apps;

	public static IdentifiersManager getInstance()
	{
		return instance;
	}

	public Map<String, StormApp> getApps()
	{
		if (apps == null)
		{
			try (InputStreamReader reader = new InputStreamReader(UiSettings.getInstance().getFileFactory().loadFromUri(Uri.parse("cache://identifiers.json")), "UTF-8"))
			{
				apps = new Gson().fromJson(reader, new TypeToken<Map<String, StormApp>>(){}.getType());
			}
			catch (Exception e)
			{
				throw new IllegalStateException("No identifiers file in the content bundle", e);
			}
		}

		return apps;
	}

	/**
	 * @return the Android package of the app, or null for an unknown identifier
	 */
	public String getAppPackageName(String identifier)
	{
		StormApp app = getApps().get(identifier);
		return app != null ? app.getPackageName() : null;
	}

	public void reload()
	{
		apps = null;
	}
}
