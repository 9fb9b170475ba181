// Stands in for the storm framework: reads an image list given as an array, one image object or a bare URI.
package com.garmerex.storm.ui.lib.migration;

import com.garmerex.storm.ui.model.property.ImageProperty;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class LegacyImageViewProcessor implements JsonDeserializer<ArrayList<ImageProperty>>
{
	@Override
	public ArrayList<ImageProperty> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
	{
		ArrayList<ImageProperty> images = new ArrayList<>();
		JsonArray array = new JsonArray();

		if (json.isJsonArray())
		{
			array = json.getAsJsonArray();
		}
		else if (!json.isJsonNull())
		{
			array.add(json);
		}

		for (JsonElement element : array)
		{
			String src = element.isJsonPrimitive() ? element.getAsString() : source(element.getAsJsonObject().get("src"));

			if (src != null)
			{
				ImageProperty image = new ImageProperty();
				image.setSrc(src);
				images.add(image);
			}
		}

		return images;
	}

	/**
	 * A legacy "src" maps densities to URIs: the first is taken.
	 */
	private String source(JsonElement src)
	{
		if (src == null || src.isJsonNull())
		{
			return null;
		}

		if (src.isJsonObject())
		{
			for (Map.Entry<String, JsonElement> entry : ((JsonObject)src).entrySet())
			{
				return entry.getValue().getAsString();
			}
			return null;
		}

		return src.getAsString();
	}
}
