// Stands in for the storm framework: the app's content settings, read from the manifest of the bundle in assets.
package com.garmerex.storm;

import android.content.Context;

import com.garmerex.storm.content.lib.factory.FileFactory;
import com.garmerex.storm.content.lib.manager.MigrationManager;
import com.garmerex.storm.content.lib.manager.UpdateManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class ContentSettings
{
	private static ContentSettings instance;

	private Context context;
	private String appId;
	private String contentBaseUrl;
	private String contentVersion;
	private long bundleTimestamp;
	private UpdateManager updateManager = new UpdateManager();
	private MigrationManager migrationManager = new MigrationManager();

	public static ContentSettings getInstance()
	{
		return instance;
	}

	/**
	 * Reads the app id, the content API address and the bundle's timestamp from the bundle manifest.
	 */
	public static ContentSettings initialise(Context context)
	{
		ContentSettings settings = new ContentSettings();
		settings.context = context.getApplicationContext();

		try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(FileFactory.BUNDLE + "/manifest.json")))
		{
			JsonObject manifest = JsonParser.parseReader(reader).getAsJsonObject();
			settings.appId = manifest.get("appId").getAsString();
			settings.contentBaseUrl = manifest.get("contentBaseUrl").getAsString();
			settings.contentVersion = manifest.get("contentVersion").getAsString();
			settings.bundleTimestamp = manifest.get("timestamp").getAsLong();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("No content bundle in assets", e);
		}

		instance = settings;
		return settings;
	}

	/**
	 * Where the bundle is installed in the app's storage.
	 */
	public File getContentDirectory()
	{
		return new File(context.getFilesDir(), FileFactory.BUNDLE);
	}
}
