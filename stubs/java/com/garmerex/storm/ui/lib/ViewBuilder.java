// Stands in for the storm framework: builds pages from their JSON files, each model by its "class" name.
package com.garmerex.storm.ui.lib;

import android.net.Uri;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.resolver.ViewResolver;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.page.Page;
import com.garmerex.storm.ui.model.page.TabbedPageCollection;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStreamReader;

import lombok.Getter;

public class ViewBuilder
{
	@Getter
	private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ModelAdapterFactory()).create();

	/**
	 * @return the page, or null when it can't be read
	 */
	public Page buildPage(Uri uri)
	{
		return build(uri, Page.class);
	}

	public TabbedPageCollection buildTabbedPage(Uri uri)
	{
		return build(uri, TabbedPageCollection.class);
	}

	private <T> T build(Uri uri, Class<T> type)
	{
		try (InputStreamReader reader = new InputStreamReader(UiSettings.getInstance().getFileFactory().loadFromUri(uri), "UTF-8"))
		{
			return gson.fromJson(reader, type);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Reads a model as the class its "class" name resolves to, when that is a subclass of the declared type.
	 */
	private static class ModelAdapterFactory implements TypeAdapterFactory
	{
		@Override
		public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type)
		{
			if (!Model.class.isAssignableFrom(type.getRawType()))
			{
				return null;
			}

			final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
			final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);

			return new TypeAdapter<T>()
			{
				@Override
				public void write(JsonWriter out, T value) throws IOException
				{
					delegate.write(out, value);
				}

				@Override
				public T read(JsonReader in) throws IOException
				{
					JsonElement element = elements.read(in);
					Class model = null;

					if (element.isJsonObject() && ((JsonObject)element).has("class"))
					{
						ViewResolver resolver = UiSettings.getInstance().getViewResolvers().get(((JsonObject)element).get("class").getAsString());
						model = resolver != null ? resolver.resolveModel() : null;
					}

					if (model != null && model != type.getRawType() && type.getRawType().isAssignableFrom(model))
					{
						return (T)gson.getAdapter(model).fromJsonTree(element);
					}

					return delegate.fromJsonTree(element);
				}
			};
		}
	}
}
