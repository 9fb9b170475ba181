// Stands in for the storm framework: installs the content bundle from assets into the app's storage.
package com.garmerex.storm.content.lib.manager;

import android.content.res.AssetManager;

import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.content.lib.factory.FileFactory;
import com.garmerex.storm.content.lib.helper.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UpdateManager
{
	private static final String TIMESTAMP_FILE = ".timestamp";

	private boolean contentChanged;

	/**
	 * Installs the bundle when none is installed or the installed one is older than the bundle.
	 */
	public void checkForUpdatesToLocalContent()
	{
		ContentSettings settings = ContentSettings.getInstance();
		File directory = settings.getContentDirectory();

		if (getInstalledTimestamp(directory) >= settings.getBundleTimestamp())
		{
			return;
		}

		try
		{
			FileHelper.deleteRecursive(directory);
			copy(settings.getContext().getAssets(), FileFactory.BUNDLE, directory);
			writeText(new File(directory, TIMESTAMP_FILE), String.valueOf(settings.getBundleTimestamp()));
			contentChanged = true;
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Could not install the content bundle", e);
		}
	}

	/**
	 * @return whether content was installed since the last call
	 */
	boolean takeContentChanged()
	{
		boolean changed = contentChanged;
		contentChanged = false;
		return changed;
	}

	private long getInstalledTimestamp(File directory)
	{
		File file = new File(directory, TIMESTAMP_FILE);

		try (InputStream in = new java.io.FileInputStream(file))
		{
			byte[] bytes = new byte[(int)file.length()];
			int read = in.read(bytes);
			return Long.parseLong(new String(bytes, 0, Math.max(read, 0), "UTF-8").trim());
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	private void copy(AssetManager assets, String path, File target) throws IOException
	{
		String[] children = assets.list(path);

		if (children != null && children.length > 0)
		{
			target.mkdirs();
			for (String child : children)
			{
				copy(assets, path + "/" + child, new File(target, child));
			}
			return;
		}

		target.getParentFile().mkdirs();
		try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target))
		{
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
		}
	}

	private void writeText(File file, String text) throws IOException
	{
		try (OutputStream out = new FileOutputStream(file))
		{
			out.write(text.getBytes("UTF-8"));
		}
	}
}
