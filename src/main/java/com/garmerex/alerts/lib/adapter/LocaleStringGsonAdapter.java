/*
 * Gson deserializer for LocaleString that accepts either a bare string or an object mapping
 * language codes to text.
 */
package com.garmerex.alerts.lib.adapter;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.data.LocaleString;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class LocaleStringGsonAdapter implements JsonDeserializer<LocaleString>
{
	@Override
	public LocaleString deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		// A plain string is stored as a one-entry map, keyed by the language of the current
		// AlertSettings locale, so it is shown for that language.
		if (json.isJsonPrimitive())
		{
			LocaleString localeString = new LocaleString();
			localeString.setValues(new HashMap<String, String>());
			localeString.getValues().put(AlertSettings.getInstance().getLocale().getLanguage(), json.getAsString());
			return localeString;
		}
		// Any other element is read as a string-to-string map by a fresh Gson, so adapters
		// registered on the calling Gson do not apply here.
		Map<String, String> values = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
		LocaleString result = new LocaleString();
		result.setValues(values);
		return result;
	}
}
