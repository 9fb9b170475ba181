// Stand-in for the GeoJSON library's com.garmerex.geojson.GeoJson (library not available): Gson adapters that read and
// write every shape by its "type" (Circle as {"type":"Circle","coordinates":[lng,lat],"radius":metres}).
package com.garmerex.geojson;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GeoJson implements JsonSerializer<GeoJsonObject>, JsonDeserializer<GeoJsonObject>
{
	public static void registerAdapters(GsonBuilder builder)
	{
		builder.registerTypeHierarchyAdapter(GeoJsonObject.class, new GeoJson());
	}

	@Override public JsonElement serialize(GeoJsonObject src, Type type, JsonSerializationContext context)
	{
		JsonObject json = new JsonObject();
		json.addProperty("type", src.getClass().getSimpleName());
		if (src instanceof Circle)
		{
			json.add("coordinates", position(((Circle)src).getCoordinates()));
			json.addProperty("radius", ((Circle)src).getRadius());
		}
		else if (src instanceof Point)
		{
			json.add("coordinates", position(((Point)src).getCoordinates()));
		}
		else if (src instanceof Polygon)
		{
			json.add("coordinates", rings(((Polygon)src).getCoordinates()));
		}
		else if (src instanceof MultiPolygon)
		{
			JsonArray polygons = new JsonArray();
			for (List<List<LngLatAlt>> polygon : ((MultiPolygon)src).getCoordinates())
			{
				polygons.add(rings(polygon));
			}
			json.add("coordinates", polygons);
		}
		else if (src instanceof Feature)
		{
			json.add("geometry", ((Feature)src).getGeometry() == null ? null : serialize(((Feature)src).getGeometry(), type, context));
			json.add("properties", new JsonObject());
		}
		else if (src instanceof FeatureCollection)
		{
			JsonArray features = new JsonArray();
			for (Feature feature : ((FeatureCollection)src).getFeatures())
			{
				features.add(serialize(feature, type, context));
			}
			json.add("features", features);
		}
		if (src.getBbox() != null)
		{
			json.add("bbox", context.serialize(src.getBbox()));
		}
		return json;
	}

	@Override public GeoJsonObject deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
	{
		if (!element.isJsonObject() || !element.getAsJsonObject().has("type"))
		{
			throw new JsonParseException("Not a GeoJSON object: " + element);
		}
		JsonObject json = element.getAsJsonObject();
		String kind = json.get("type").getAsString();
		JsonElement coordinates = json.get("coordinates");
		GeoJsonObject object;
		switch (kind)
		{
			case "Point":
				LngLatAlt p = position(coordinates.getAsJsonArray());
				object = new Point(p.getLongitude(), p.getLatitude());
				((Point)object).setCoordinates(p);
				break;
			case "Circle":
				object = new Circle(position(coordinates.getAsJsonArray()), json.get("radius").getAsDouble());
				break;
			case "Polygon":
				object = new Polygon();
				((Polygon)object).setCoordinates(rings(coordinates.getAsJsonArray()));
				break;
			case "MultiPolygon":
				object = new MultiPolygon();
				for (JsonElement polygon : coordinates.getAsJsonArray())
				{
					((MultiPolygon)object).add(rings(polygon.getAsJsonArray()));
				}
				break;
			case "Feature":
				object = new Feature();
				JsonElement geometry = json.get("geometry");
				((Feature)object).setGeometry(geometry == null || geometry.isJsonNull() ? null : deserialize(geometry, type, context));
				break;
			case "FeatureCollection":
				object = new FeatureCollection();
				for (JsonElement feature : json.getAsJsonArray("features"))
				{
					((FeatureCollection)object).getFeatures().add((Feature)deserialize(feature, type, context));
				}
				break;
			default:
				throw new JsonParseException("Unknown GeoJSON type " + kind);
		}
		if (json.has("bbox"))
		{
			object.setBbox(context.<double[]>deserialize(json.get("bbox"), double[].class));
		}
		return object;
	}

	private static JsonArray position(LngLatAlt p)
	{
		JsonArray array = new JsonArray();
		array.add(p.getLongitude());
		array.add(p.getLatitude());
		if (p.getAltitude() != 0)
		{
			array.add(p.getAltitude());
		}
		return array;
	}

	private static LngLatAlt position(JsonArray array)
	{
		return new LngLatAlt(array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.size() > 2 ? array.get(2).getAsDouble() : 0);
	}

	private static JsonArray rings(List<List<LngLatAlt>> rings)
	{
		JsonArray out = new JsonArray();
		for (List<LngLatAlt> ring : rings)
		{
			JsonArray points = new JsonArray();
			for (LngLatAlt p : ring)
			{
				points.add(position(p));
			}
			out.add(points);
		}
		return out;
	}

	private static List<List<LngLatAlt>> rings(JsonArray array)
	{
		List<List<LngLatAlt>> rings = new ArrayList<>();
		for (JsonElement ring : array)
		{
			List<LngLatAlt> points = new ArrayList<>();
			for (JsonElement p : ring.getAsJsonArray())
			{
				points.add(position(p.getAsJsonArray()));
			}
			rings.add(points);
		}
		return rings;
	}
}
