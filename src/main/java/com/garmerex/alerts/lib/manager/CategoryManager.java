package com.garmerex.alerts.lib.manager;

import android.net.Uri;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.data.Category;
import com.garmerex.alerts.data.LocaleString;
import com.garmerex.alerts.lib.adapter.LocaleStringGsonAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the categories provided from the back end
 *
 */
public abstract class CategoryManager
{
	protected Gson gson;
	protected List<Category> categories = new ArrayList<>();

	public CategoryManager()
	{
		GsonBuilder builder = new GsonBuilder();
		// With this adapter, a LocaleString in category JSON may be a plain string or a language
		// map.
		builder.registerTypeAdapter(LocaleString.class, new LocaleStringGsonAdapter());
		gson = builder.create();
	}

	/**
	 * Returns the live list, so changes by the caller affect the manager's own list.
	 */
	public List<Category> getCategories()
	{
		return categories;
	}

	public Gson getGson()
	{
		return gson;
	}

	public static CategoryManager getInstance()
	{
		return AlertSettings.getInstance().getCategoryManager();
	}

	/**
	 * Initialise against a JSON string
	 *
	 * @param resource The JSON content
	 */
	public void initialise(String resource)
	{
		initialise(new ByteArrayInputStream(resource.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Initialise against a JSON file
	 *
	 * @param uri The Uri to the file
	 */
	public void initialise(Uri uri)
	{
		try (InputStream stream = new FileInputStream(new File(uri.getPath())))
		{
			// The Uri's path is the file path, so it may be a file Uri or a plain path. A missing
			// file is only printed and the existing categories are kept.
			initialise(stream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void initialise(InputStream inputStream)
	{
		// The whole list is replaced. The stream is read with the platform default charset and is
		// not closed here.
		categories = getGson().fromJson(new InputStreamReader(inputStream), new TypeToken<List<Category>>() {}.getType());
		// Gson returns null for empty input, so after initialise the list is never null.
		if (categories == null)
		{
			categories = new ArrayList<>();
		}
	}
}
