// Stand-in for the alerts API server (endpoints A1-A9): users live in memory, alerts come from alerts.json beside this
// file. Listens on a loopback port chosen at start; every answer is computed from what was stored or the data file.
// Under photos/ it also stands in for the photo search web service: the geotagged photos of photos.json (one-colour
// placeholder PNGs in photos/) near a point, nearest first, and each photo's bytes.
package com.garmerex.alerts.server;

import com.garmerex.geojson.Circle;
import com.garmerex.geojson.GeoJson;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.MultiPolygon;
import com.garmerex.geojson.Point;
import com.garmerex.geojson.Polygon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okio.Okio;

public class AlertsApiServer
{
	private static final Pattern PATH = Pattern.compile("/[^/]+/(users|alerts)/(?:([^/]+)/)?(?:(locations|devices|alerts)/)?");
	private static final Pattern RANGE = Pattern.compile("indices=(\\d+)-(\\d+)");
	// offsets as +00:00 or, as the app's parser reads them on the JVM, +0000
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[XXX][XX]");

	private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
	private final JsonArray alerts;
	private final JsonArray photos;
	private final Gson gson;
	private final HttpServer server;

	public AlertsApiServer() throws IOException
	{
		GsonBuilder builder = new GsonBuilder();
		GeoJson.registerAdapters(builder);
		gson = builder.create();
		alerts = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("alerts.json"), StandardCharsets.UTF_8)).getAsJsonArray();
		photos = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("photos.json"), StandardCharsets.UTF_8)).getAsJsonArray();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange ->
		{
			try
			{
				if (exchange.getRequestURI().getPath().startsWith("/photos/"))
				{
					handlePhotos(exchange);
				}
				else
				{
					handle(exchange);
				}
			}
			catch (RuntimeException e)
			{
				send(exchange, 400, null, null);
			}
		});
		server.start();
	}

	/**
	 * The base address, to be followed by the API version
	 */
	public String getUrl()
	{
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		Matcher path = PATH.matcher(exchange.getRequestURI().getRawPath());
		String method = exchange.getRequestMethod();
		if (!path.matches())
		{
			send(exchange, 404, null, null);
			return;
		}
		if (path.group(1).equals("alerts"))
		{
			for (JsonElement alert : alerts)
			{
				if (method.equals("GET") && alert.getAsJsonObject().get("id").getAsString().equals(path.group(2)))
				{
					send(exchange, 200, alert, null);
					return;
				}
			}
			send(exchange, 404, null, null);
			return;
		}
		if (path.group(2) == null)
		{
			// A1: a device already known gets its user back (200); else a user is created with a new id (201)
			JsonObject user = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
			String device = user.getAsJsonArray("devices").get(0).getAsJsonObject().get("identifier").getAsString();
			for (JsonObject known : users.values())
			{
				if (authorised(known, "Device " + device))
				{
					send(exchange, 200, known, null);
					return;
				}
			}
			user.addProperty("id", UUID.randomUUID().toString());
			users.put(user.get("id").getAsString(), user);
			send(exchange, 201, user, null);
			return;
		}
		JsonObject user = users.get(path.group(2));
		if (user == null)
		{
			send(exchange, 404, null, null);
			return;
		}
		if (!authorised(user, exchange.getRequestHeaders().getFirst("Authorization")))
		{
			send(exchange, 401, null, null);
			return;
		}
		String part = path.group(3);
		if (method.equals("PUT"))
		{
			JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
			if (part == null)
			{
				body.getAsJsonObject().addProperty("id", path.group(2));
				users.put(path.group(2), body.getAsJsonObject());
			}
			else
			{
				user.add(part, body.getAsJsonArray());
			}
			send(exchange, 200, body, null);
		}
		else if ("alerts".equals(part))
		{
			sendAlerts(exchange, user);
		}
		else
		{
			send(exchange, 200, part == null ? user : user.get(part), null);
		}
	}

	/**
	 * photos/?lat=&lon=: the photos within 5 km of the point, nearest first, each with the address of its image;
	 * photos/<id>.png: that photo's image
	 */
	private void handlePhotos(HttpExchange exchange) throws IOException
	{
		String image = exchange.getRequestURI().getPath().substring("/photos/".length());
		if (!image.isEmpty())
		{
			InputStream stream = image.matches("\\w+\\.png") ? getClass().getResourceAsStream("photos/" + image) : null;
			if (stream == null)
			{
				send(exchange, 404, null, null);
				return;
			}
			sendBytes(exchange, 200, Okio.buffer(Okio.source(stream)).readByteArray(), "image/png");
			return;
		}
		String query = "&" + exchange.getRequestURI().getRawQuery() + "&";
		Matcher lat = Pattern.compile("&lat=([^&]+)&").matcher(query), lon = Pattern.compile("&lon=([^&]+)&").matcher(query);
		lat.find();
		lon.find();
		double latitude = Double.parseDouble(lat.group(1)), longitude = Double.parseDouble(lon.group(1));
		List<JsonObject> near = new ArrayList<>();
		for (JsonElement element : photos)
		{
			JsonObject photo = element.getAsJsonObject().deepCopy();
			double metres = distance(latitude, longitude, photo.get("latitude").getAsDouble(), photo.get("longitude").getAsDouble());
			if (metres <= 5000)
			{
				photo.addProperty("distance", metres);
				photo.addProperty("url", getUrl() + "photos/" + photo.get("id").getAsString() + ".png");
				near.add(photo);
			}
		}
		near.sort(Comparator.comparingDouble(photo -> photo.get("distance").getAsDouble()));
		JsonArray found = new JsonArray();
		near.forEach(found::add);
		send(exchange, 200, found, null);
	}

	private boolean authorised(JsonObject user, String authorization)
	{
		for (JsonElement device : user.getAsJsonArray("devices"))
		{
			if (("Device " + device.getAsJsonObject().get("identifier").getAsString()).equals(authorization))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A8: the alerts that concern the user's places, filtered by the query, newest first, cut to the Range
	 */
	private void sendAlerts(HttpExchange exchange, JsonObject user) throws IOException
	{
		String query = exchange.getRequestURI().getRawQuery() == null ? "" : "&" + exchange.getRequestURI().getRawQuery() + "&";
		boolean activeOnly = query.contains("&active=true&");
		// timestamp (s): the alerts as they stood then, so the pages after the first keep their place
		Matcher asOf = Pattern.compile("&timestamp=(\\d+)&").matcher(query);
		long until = asOf.find() ? Long.parseLong(asOf.group(1)) * 1000 + 999 : Long.MAX_VALUE;
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement element : alerts)
		{
			JsonObject alert = element.getAsJsonObject();
			JsonObject timestamps = alert.getAsJsonObject("timestamps");
			if (concerns(user, alert) && time(timestamps, "effective") <= until && (!activeOnly || time(timestamps, "expires") > System.currentTimeMillis()))
			{
				found.add(alert);
			}
		}
		found.sort(Comparator.comparingLong((JsonObject alert) -> time(alert.getAsJsonObject("timestamps"), "effective")).reversed());

		int start = 0, end = found.size() - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher indices = RANGE.matcher(range == null ? "" : range);
		if (indices.matches())
		{
			start = Integer.parseInt(indices.group(1));
			end = Math.min(Integer.parseInt(indices.group(2)), found.size() - 1);
		}
		JsonArray page = new JsonArray();
		for (int i = start; i <= end; i++)
		{
			page.add(found.get(i));
		}
		send(exchange, 200, page, "indices " + start + "-" + end + "/" + found.size());
	}

	private boolean concerns(JsonObject user, JsonObject alert)
	{
		JsonElement location = alert.get("location");
		String identifier = location == null ? null : location.getAsJsonObject().get("identifier").getAsString();
		Point marker = alert.has("marker") ? (Point)gson.fromJson(alert.get("marker"), GeoJsonObject.class) : null;
		for (JsonElement element : user.getAsJsonArray("locations"))
		{
			JsonObject place = element.getAsJsonObject();
			boolean here = identifier != null ? identifier.equalsIgnoreCase(place.get("identifier").getAsString()) : marker != null && inside(gson.fromJson(place.get("region"), GeoJsonObject.class), marker);
			if (here)
			{
				for (JsonElement setting : place.getAsJsonArray("settings"))
				{
					if (setting.getAsJsonObject().get("event").getAsInt() == alert.get("event").getAsInt())
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean inside(GeoJsonObject region, Point point)
	{
		if (region instanceof Circle)
		{
			Circle circle = (Circle)region;
			return distance(circle.getCoordinates().getLatitude(), circle.getCoordinates().getLongitude(), point.getCoordinates().getLatitude(), point.getCoordinates().getLongitude()) <= circle.getRadius();
		}
		return region instanceof Polygon ? ((Polygon)region).contains(point) : region instanceof MultiPolygon && ((MultiPolygon)region).contains(point);
	}

	/**
	 * Metres between two points on the earth (haversine)
	 */
	private static double distance(double latitude1, double longitude1, double latitude2, double longitude2)
	{
		double lat1 = Math.toRadians(latitude1), lat2 = Math.toRadians(latitude2);
		double dLng = Math.toRadians(longitude2 - longitude1);
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static long time(JsonObject timestamps, String name)
	{
		return timestamps.has(name) ? OffsetDateTime.parse(timestamps.get(name).getAsString(), TIME).toInstant().toEpochMilli() : Long.MAX_VALUE;
	}

	private static void send(HttpExchange exchange, int code, JsonElement body, String contentRange) throws IOException
	{
		if (contentRange != null)
		{
			exchange.getResponseHeaders().add("Content-Range", contentRange);
		}
		sendBytes(exchange, code, body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
	}

	private static void sendBytes(HttpExchange exchange, int code, byte[] bytes, String type) throws IOException
	{
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
