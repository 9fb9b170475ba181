// Stands in for the storm framework: opens content files by URI (cache://<path> is a file of the content bundle).
package com.garmerex.storm.content.lib.factory;

import android.net.Uri;

import com.garmerex.storm.ContentSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileFactory
{
	public static final String BUNDLE = "bundle";

	/**
	 * A cache:// file is read from the installed bundle, or from the bundle in assets while none is installed.
	 */
	public InputStream loadFromUri(Uri uri) throws IOException
	{
		if ("cache".equals(uri.getScheme()))
		{
			String path = uri.getHost() + uri.getPath();
			File file = new File(ContentSettings.getInstance().getContentDirectory(), path);

			if (file.exists())
			{
				return new FileInputStream(file);
			}

			return ContentSettings.getInstance().getContext().getAssets().open(BUNDLE + "/" + path);
		}

		if ("file".equals(uri.getScheme()))
		{
			return new FileInputStream(uri.getPath());
		}

		return new FileInputStream(uri.toString());
	}
}
