// Stands in for the storm framework: file operations by path.
package com.garmerex.storm.util.lib.manager;

import java.io.File;

public class FileManager
{
	private static final FileManager instance = new FileManager();

	public static FileManager getInstance()
	{
		return instance;
	}

	public boolean fileExists(String path)
	{
		return new File(path).exists();
	}

	/**
	 * @return milliseconds since the file was last written
	 */
	public long getFileAge(String path)
	{
		return System.currentTimeMillis() - new File(path).lastModified();
	}

	public void removeFile(String path)
	{
		new File(path).delete();
	}
}
