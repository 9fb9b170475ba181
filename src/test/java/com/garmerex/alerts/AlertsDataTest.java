/*
 * Checks the alerts library's catalogue managers and helpers inside the running app. It covers
 * events, feeds, categories and zones loaded from JSON strings, streams and file Uris, zone rules
 * that decide which event types are allowed at a point, address formatting, device ids, and alert
 * timestamps. Each test starts from AlertSettings with an English locale and the three EVENTS with
 * ids 1 to 3. Feed, category and zone results therefore refer to those ids.
 */
package com.garmerex.alerts;

import android.content.Context;
import android.location.Address;
import android.net.Uri;

import com.garmerex.AppTestCase;
import com.garmerex.alerts.data.Event;
import com.garmerex.alerts.data.Timestamp;
import com.garmerex.alerts.data.config.SliderConfigProperty;
import com.garmerex.alerts.lib.manager.CategoryManager;
import com.garmerex.alerts.lib.manager.EventManager;
import com.garmerex.alerts.lib.manager.FeedManager;
import com.garmerex.alerts.lib.manager.ZoneManager;
import com.garmerex.alerts.lib.util.AddressFormatter;
import com.garmerex.alerts.lib.util.DeviceUtils;
import com.garmerex.alerts.model.Alert;
import com.garmerex.geojson.Point;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The alerts library's catalogues (events, feeds, categories, zones) and helpers
 */
public class AlertsDataTest extends AppTestCase
{
	/**
	 * Event 1 has a name in two languages and a typed config: a boolean notify, and a slider
	 * distance with default 2, step 0.5 and range 0 to 10. Events 2 and 3 have plain string names,
	 * so both name forms are covered.
	 */
	private static final String EVENTS = "[{\"class\":\"Event\",\"id\":1,\"name\":{\"en\":\"Rain\",\"cy\":\"Glaw\"},\"config\":{"
		+ "\"notify\":{\"type\":\"boolean\",\"name\":\"Notify\",\"properties\":{\"default\":true}},"
		+ "\"distance\":{\"type\":\"slider\",\"name\":\"Distance\",\"properties\":{\"default\":2,\"interval\":0.5,\"range\":{\"start\":0,\"end\":10}}}}},"
		+ "{\"class\":\"Event\",\"id\":2,\"name\":\"Flood\"},{\"class\":\"Event\",\"id\":3,\"name\":\"Terror\"}]";

	private AlertSettings settings;

	@Before public void configure()
	{
		// The English locale is what a getValue without a language resolves against, as in
		// categoriesLoadFromFile, where the name is given only under "en".
		settings = new AlertSettings.Builder(RuntimeEnvironment.getApplication()).locale(Locale.ENGLISH).build();
		// Loaded before every test, so zones and feeds always have event ids 1 to 3 to refer to.
		settings.getEventManager().initialise(EVENTS);
	}

	@Test public void eventsLoadWithTypedConfig()
	{
		EventManager events = EventManager.getInstance();
		Event rain = events.getEventForId(1);
		assertEquals("Glaw", rain.getName().getValue("cy"));
		assertEquals("Flood", events.getEventForId(2).getName().getValue());
		// The property's type picks its properties class: the boolean default comes back as true,
		// and the slider's properties are a SliderConfigProperty.
		assertEquals(true, rain.getConfig().get("notify").getProperties().getDefault());
		SliderConfigProperty distance = (SliderConfigProperty)rain.getConfig().get("distance").getProperties();
		// The JSON integer 2 is read back as the double 2.0.
		assertEquals(2.0, distance.getDefault());
		assertEquals(10, distance.getRange().getEnd());
		assertEquals(2, events.getEventsForIds(2, 9, 2).size());
		// The ids come back in the order the events were loaded.
		assertEquals(Arrays.asList(1, 2, 3), events.getEventsIds());
		assertNull(events.getEventForId(9));
	}

	@Test public void localisedNamesLoadFromStrings()
	{
		// Each manager is loaded with accented and Welsh letters, both in plain string names and
		// in language maps, and every string must keep its characters.
		settings.getEventManager().initialise("[{\"class\":\"Event\",\"id\":5,\"name\":{\"cy\":\"Tân\"}}]");
		assertEquals("Tân", EventManager.getInstance().getEventForId(5).getName().getValue("cy"));
		settings.getFeedManager().initialise("[{\"class\":\"Feed\",\"id\":1,\"name\":\"Météo\",\"code\":\"Met\",\"events\":[5],\"languages\":[\"cym\"]}]");
		assertEquals("Météo", settings.getFeedManager().getFeedForCode("Met").getName());
		settings.getCategoryManager().initialise("[{\"class\":\"Category\",\"id\":4,\"name\":{\"cy\":\"Tân a mwg\"},\"events\":[5]}]");
		assertEquals("Tân a mwg", settings.getCategoryManager().getCategories().get(0).getName().getValue("cy"));
		// Zones carry no class field, only a name and a GeoJSON region.
		settings.getZoneManager().initialise("[{\"name\":{\"cy\":\"Ynys Môn\"},\"region\":{\"type\":\"Polygon\",\"coordinates\":[[[0,0],[1,0],[1,1],[0,1],[0,0]]]}}]");
		assertEquals("Ynys Môn", settings.getZoneManager().getZones().get(0).getName().getValue("cy"));
	}

	@Test public void feedsFoundByEventLanguageAndCode()
	{
		String json = "[{\"class\":\"Feed\",\"id\":1,\"name\":\"Met Office\",\"code\":\"Met\",\"events\":[1,2],\"languages\":[\"eng\",\"cym\"]},"
			+ "{\"class\":\"Feed\",\"id\":2,\"name\":\"Environment Agency\",\"code\":\"EnvAgency\",\"events\":[2],\"languages\":[\"eng\"]}]";
		FeedManager feeds = settings.getFeedManager();
		// Feeds also load from an InputStream, here built from the JSON's UTF-8 bytes.
		feeds.initialise(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
		// Event 2 belongs to both feeds and event 1 only to the first. Languages are matched as
		// three-letter codes.
		assertEquals(2, feeds.getFeedsForEventId(2).size());
		assertEquals("Met", feeds.getFeedsForEventId(1).get(0).getCode());
		assertEquals("Met", feeds.getFeedsForLanguage("cym").get(0).getCode());
		assertEquals(2, feeds.getFeedForCode("EnvAgency").getId());
		assertNull(feeds.getFeedForCode("UKTerror"));
	}

	@Test public void categoriesLoadFromFile() throws Exception
	{
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "categories.json");
		try (FileWriter writer = new FileWriter(file))
		{
			writer.write("[{\"class\":\"Category\",\"id\":4,\"name\":{\"en\":\"Weather\"},\"events\":[1,2]}]");
		}
		CategoryManager categories = settings.getCategoryManager();
		// The Uri here is a bare path with no scheme, unlike the ones fileUri builds, so both
		// forms must load.
		categories.initialise(Uri.parse(file.getPath()));
		assertEquals("Weather", categories.getCategories().get(0).getName().getValue());
		assertEquals(Arrays.asList(1, 2), categories.getCategories().get(0).getEvents());
	}

	@Test public void catalogsLoadFromFileUris() throws Exception
	{
		// Each of the four managers must also accept a file Uri holding its JSON.
		settings.getEventManager().initialise(fileUri("events.json", "[{\"class\":\"Event\",\"id\":7,\"name\":\"Heat\"}]"));
		assertEquals(Arrays.asList(7), settings.getEventManager().getEventsIds());
		settings.getFeedManager().initialise(fileUri("feeds.json", "[{\"class\":\"Feed\",\"id\":1,\"code\":\"Met\",\"events\":[7],\"languages\":[\"eng\"]}]"));
		assertEquals(1, settings.getFeedManager().getFeedsForEventId(7).size());
		settings.getCategoryManager().initialise(fileUri("categories.json", "[{\"class\":\"Category\",\"id\":4,\"events\":[7]}]"));
		assertEquals(4, settings.getCategoryManager().getCategories().get(0).getId());
		settings.getZoneManager().initialise(fileUri("zones.json", "[{\"name\":\"Inner\",\"region\":{\"type\":\"Polygon\",\"coordinates\":[[[0,0],[1,0],[1,1],[0,1],[0,0]]]}}]"));
		assertEquals(1, settings.getZoneManager().getZones().size());
	}

	/**
	 * A file Uri (as Uri.fromFile gives) of a file in the cache folder holding the text
	 */
	private static Uri fileUri(String name, String text) throws Exception
	{
		// Files go to the app's cache folder, and FileWriter replaces any file of the same name
		// left by another test.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileWriter writer = new FileWriter(file))
		{
			writer.write(text);
		}
		return Uri.fromFile(file);
	}

	@Test public void zonesDecideAllowedEvents()
	{
		// the whitelisting zone lies inside the blacklisting one, which is a MultiPolygon
		settings.getZoneManager().initialise("[{\"name\":\"Inner\",\"whitelist\":[3],\"blacklist\":[],\"region\":{\"type\":\"Polygon\",\"coordinates\":[[[0,0],[1,0],[1,1],[0,1],[0,0]]]}},"
			+ "{\"name\":{\"en\":\"Outer\"},\"whitelist\":[],\"blacklist\":[2],\"region\":{\"type\":\"MultiPolygon\",\"coordinates\":[[[[-5,-5],[5,-5],[5,5],[-5,5],[-5,-5]],[[2,2],[3,2],[3,3],[2,3],[2,2]]]]}}]");
		ZoneManager zones = ZoneManager.getInstance();
		// The point (0.5, 0.5) lies in the inner square and in the solid part of the outer square,
		// so both zones apply.
		assertEquals(2, zones.getApplicableZones(new Point(0.5, 0.5)).size());
		// The inner zone's whitelist of 3 decides the result, leaving only event 3 even though the
		// outer zone also applies.
		assertEquals(Arrays.asList(3), zones.getAllowedTypesAtPoint(new Point(0.5, 0.5)));
		// (-1, 4) lies only in the outer square, outside its hole, so its blacklist removes 2 from
		// the three events.
		assertEquals(Arrays.asList(1, 3), zones.getAllowedTypesAtPoint(new Point(-1, 4)));
		// inside the hole of the outer zone, and far away: no zone applies
		assertEquals(Arrays.asList(1, 2, 3), zones.getAllowedTypesAtPoint(new Point(2.5, 2.5)));
		// Where no zone applies, every loaded event id is allowed.
		assertEquals(Arrays.asList(1, 2, 3), zones.getAllowedTypesAtPoint(new Point(50, 50)));
	}

	@Test public void addressFormats()
	{
		Address address = new Address(Locale.UK);
		address.setAddressLine(0, "12 High St");
		address.setAddressLine(1, "Town");
		address.setAddressLine(2, "County");
		// All three lines are joined with a comma and a space.
		assertEquals("12 High St, Town, County", new AddressFormatter(address).includeAllLines().build());
		// Only two lines are taken, and pretty printing puts a newline between them instead of a
		// comma.
		assertEquals("12 High St\nTown", new AddressFormatter(address).includeMaxLines(2).prettyPrint().build());
		// Asking for more lines than the address has just gives all three.
		assertEquals("12 High St, Town, County", new AddressFormatter(address).includeMaxLines(5).build());
		// maxCount cuts the joined text to 11 characters: "12 High St" is 10 and the comma makes
		// 11, so "12 High St," is what remains.
		assertEquals("12 High St,", new AddressFormatter(address).includeAllLines().maxCount(11).build());
	}

	@Test public void deviceIdFollowsStoredDeviceId()
	{
		Context context = RuntimeEnvironment.getApplication();
		android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "abc123");
		// With ANDROID_ID set, the id is 40 lowercase hex digits, and it is the same on a second
		// call.
		String id = DeviceUtils.getAndroidId(context);
		assertTrue(id.matches("[0-9a-f]{40}"));
		assertEquals(id, DeviceUtils.getAndroidId(context));
		String legacy = DeviceUtils.getLegacyAndroidId(context);
		assertEquals(24, legacy.length());
		assertFalse(legacy.contains("/"));
		// commit writes at once, so the next reads see the stored values. Both ids must then
		// change, which shows they follow what the device_id preferences hold.
		context.getSharedPreferences("device_id", Context.MODE_PRIVATE).edit().putString("device_id", "x").putString("legacy_device_id", "y").commit();
		assertNotEquals(id, DeviceUtils.getAndroidId(context));
		assertNotEquals(legacy, DeviceUtils.getLegacyAndroidId(context));
	}

	@Test public void alertExpiryAndTimestamps()
	{
		Timestamp timestamps = new Timestamp();
		timestamps.setCreated(System.currentTimeMillis());
		// A time in milliseconds is formatted to the second, with a colon inside the zone offset.
		assertTrue(timestamps.getCreated().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d\\d:\\d\\d"));
		Alert alert = new Alert().setTimestamps(timestamps);
		// With only a created time set, the alert counts as neither active nor expired.
		assertFalse(alert.isExpired() || alert.isActive());
		// the JVM's SimpleDateFormat (unlike Android's) reads only the offset without a colon
		alert.setTimestamps(new Timestamp("2024-05-01T10:00:00+0000", "2099-01-01T00:00:00+0100", null, null, null));
		// With one time in the past and one far ahead, the alert is active and not yet expired.
		assertTrue(alert.isActive());
		assertFalse(alert.isExpired());
		alert.setTimestamps(new Timestamp(null, "2024-05-02T10:00:00-0600", null, null, null));
		// The second time alone, already past, is enough for isExpired.
		assertTrue(alert.isExpired());
	}

	@Test public void timestampsKeepAsciiDigitsInAnyLocale()
	{
		Locale locale = Locale.getDefault();
		// The Arabic (Egypt) locale formats numbers with Arabic-Indic digits by default, so the
		// regex fails if any timestamp is formatted in the default locale.
		Locale.setDefault(new Locale("ar", "EG"));
		try
		{
			Timestamp timestamps = new Timestamp();
			// Zero milliseconds is the epoch, so every setter is run on the same value in the
			// default time zone.
			timestamps.setCreated(0);
			timestamps.setEffective(0);
			timestamps.setExpires(0);
			timestamps.setScraped(0);
			timestamps.setUpdated(0);
			for (String value : Arrays.asList(timestamps.getCreated(), timestamps.getEffective(), timestamps.getExpires(), timestamps.getScraped(), timestamps.getUpdated()))
			{
				assertTrue(value, value.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d\\d:\\d\\d"));
			}
		}
		finally
		{
			// Restoring the default in finally keeps the Arabic locale from reaching later tests,
			// even when an assert fails.
			Locale.setDefault(locale);
		}
	}
}
