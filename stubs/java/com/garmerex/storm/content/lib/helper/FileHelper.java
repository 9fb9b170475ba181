// Stands in for the storm framework's file helper.
package com.garmerex.storm.content.lib.helper;

import java.io.File;

public class FileHelper
{
	public static void deleteRecursive(File file)
	{
		File[] children = file.listFiles();

		if (children != null)
		{
			for (File child : children)
			{
				deleteRecursive(child);
			}
		}

		file.delete();
	}
}
