/*
 * Gson adapter for MonitoredLocationSetting that flattens its settings map into the top-level JSON
 * object. Deserializing first reads the declared fields with plain Gson, then copies every other
 * top-level primitive into the settings map. Serializing fills any settings missing from the
 * event's configuration with their defaults, then lifts all settings up beside the other fields.
 * The adapter needs the event to resolve through AlertSettings' event manager; otherwise the
 * nested "settings" object is sent as it is.
 */
package com.garmerex.alerts.lib.adapter;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.data.Event;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MonitoredLocationSettingGsonAdapter implements JsonDeserializer<MonitoredLocationSetting>, JsonSerializer<MonitoredLocationSetting>
{
	@Override
	public MonitoredLocationSetting deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		// A fresh Gson avoids calling back into this adapter. Keys without a matching field are
		// ignored in this pass and collected below.
		MonitoredLocationSetting result = new Gson().fromJson(json, typeOfT);

		if (result != null)
		{
			// These keys are skipped so they never land in settings. Objects and arrays are
			// skipped too, because only primitives pass the check below.
			List<String> reservedFields = new ArrayList<>(Arrays.asList("event", "feeds", "class"));
			Set<Map.Entry<String, JsonElement>> entries = json.getAsJsonObject().entrySet();
			for (Map.Entry<String, JsonElement> entry : entries)
			{
				if (!reservedFields.contains(entry.getKey()) && entry.getValue().isJsonPrimitive())
				{
					if (entry.getValue().getAsJsonPrimitive().isBoolean())
					{
						result.getSettings().put(entry.getKey(), entry.getValue().getAsBoolean());
					}
					else if (entry.getValue().getAsJsonPrimitive().isNumber())
					{
						try
						{
							// Numbers are reparsed with a US-format NumberFormat, which returns a
							// Long for whole values and a Double otherwise: 5 gives Long 5, and
							// 2.5 gives Double 2.5.
							result.getSettings().put(entry.getKey(), NumberFormat.getInstance(Locale.US).parse(entry.getValue().getAsString()));
						}
						catch (ParseException e)
						{
							throw new JsonParseException(e.getMessage());
						}
					}
					else if (entry.getValue().getAsJsonPrimitive().isString())
					{
						result.getSettings().put(entry.getKey(), entry.getValue().getAsString());
					}
					else
					{
						result.getSettings().put(entry.getKey(), entry.getValue());
					}
				}
			}
		}
		return result;
	}

	@Override
	public JsonElement serialize(MonitoredLocationSetting src, Type typeOfSrc, JsonSerializationContext context)
	{
		// This first tree still holds settings as a nested object, and it is what gets returned if
		// the event cannot be resolved.
		JsonObject jsonObject = new Gson().toJsonTree(src).getAsJsonObject();
		JsonObject settings = jsonObject.get("settings").getAsJsonObject();
		if (jsonObject.has("event"))
		{
			Event event = AlertSettings.getInstance().getEventManager().getEventForId(jsonObject.get("event").getAsInt());
			if (event != null)
			{
				Set<String> configuration = event.getConfig().keySet();
				for (String key : configuration)
				{
					if (!src.getSettings().containsKey(key))
					{
						// Defaults are written into the caller's own settings map, so src keeps
						// them after serialization.
						src.getSettings().put(key, event.getConfig().get(key).getProperties().getDefault());
					}
				}
				// The tree is rebuilt because the first one was made before the defaults were
				// added.
				jsonObject = new Gson().toJsonTree(src).getAsJsonObject();
				settings = jsonObject.get("settings").getAsJsonObject();
				Set<Map.Entry<String, JsonElement>> settingsEntrySet = settings.entrySet();
				for (Map.Entry<String, JsonElement> item : settingsEntrySet)
				{
					// Settings are added after the fields, so a setting that shares a field's name
					// replaces that field's value.
					jsonObject.add(item.getKey(), item.getValue());
				}
				// Removing the nested object leaves a flat result; for example, {event: 3,
				// settings: {radius: 5}} becomes {event: 3, radius: 5}.
				jsonObject.remove("settings");
			}
		}
		return jsonObject;
	}
}
