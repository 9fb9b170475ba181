// Stands in for the storm framework: tells whether the installed content changed, so the app loads it again.
package com.garmerex.storm.content.lib.manager;

import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.LanguageSettings;
import com.garmerex.storm.UiSettings;

public class MigrationManager
{
	/**
	 * @return true only when the update manager installed new content since the last call;
	 * the cached app, language and identifiers are then dropped
	 */
	public boolean migrate()
	{
		if (!ContentSettings.getInstance().getUpdateManager().takeContentChanged())
		{
			return false;
		}

		UiSettings.getInstance().reload();
		LanguageSettings.getInstance().getLanguageManager().reload();
		IdentifiersManager.getInstance().reload();
		return true;
	}
}
