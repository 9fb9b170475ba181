package com.garmerex.hzd.places;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.*;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.Point;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.*;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.handlers.SchemeHandler;
import com.nostra13.universalimageloader.core.helper.FlickrServiceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.util.Collections;
import java.util.TreeMap;

/** Jobs 21-27 on a place's details: remove, rename, radius, people, photo/map, hazards and their options */
public class PlaceDetailsTest extends PlacesTestCase
{
	@Test public void renameAndRadiusSyncedOnLeavingAndMapOpens() throws Exception
	{
		MonitoredLocation home = place("home", false);
		userWith(home);
		ActivityController<MonitoredLocationDetailsActivity> details = details(home);
		MonitoredLocationDetailsActivity activity = details.get();
		activity.findViewById(R.id.nick_name_group).performClick();
		idle(0);
		EditText name = dialog().findViewById(R.id.edit_text);
		assertEquals("home", name.getText().toString());
		name.setText("Mum's");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		View screen = activity.getWindow().getDecorView();
		assertEquals("Mum's", text(screen, R.id.nick_name));

		SeekBar radius = activity.findViewById(R.id.radius_slider);
		assertEquals("1mi", text(screen, R.id.radius));
		radius.setProgress(0);
		assertEquals(1, radius.getProgress());
		radius.setProgress(5);
		shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
		assertEquals("5mi", text(screen, R.id.radius));

		// the photo service stand-in finds no photo: the header is the map alone, which opens the full map
		waitFor(() -> activity.findViewById(R.id.header_image).getVisibility() == View.GONE);
		assertNull(((Toolbar)activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_map));
		activity.findViewById(R.id.map_click).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapDetailActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("Mum's", KryoManager.getInstance().fromBytes(map.getByteArrayExtra("extra"), MonitoredLocation.class).getName());

		details.pause();
		waitFor(() -> stored().get(0).getName().equals("Mum's"));
		assertEquals(5 * 1609.344, ((Circle)stored().get(0).getRegion()).getRadius(), 0.01);
		assertEquals("Mum's", UserManager.getInstance().getUser().getLocations().get(0).getName());
	}

	/** The phone's contacts: phone entry 7 of contact 70, Ann */
	public static class Contacts extends ContentProvider
	{
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(projection);
			if ("7".equals(args == null ? uri.getLastPathSegment() : args[0])) cursor.addRow(new Object[]{"7", "70", "Ann"});
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test public void peopleAddedViewedAndRemoved() throws Exception
	{
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MonitoredLocation home = place("home", false);
		userWith(home);
		MonitoredLocationDetailsActivity activity = details(home).get();
		activity.findViewById(R.id.add_contact).performClick();
		answerPermission(activity, Manifest.permission.READ_CONTACTS, true);
		for (String picked : new String[]{"7", "7", "8"})
		{
			Intent pick = shadowOf(activity).getNextStartedActivity();
			assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
			shadowOf(activity).receiveResult(pick, -1, new Intent().setData(Uri.withAppendedPath(pick.getData(), picked)));
			activity.findViewById(R.id.add_contact).performClick();
		}
		assertEquals("Unable to add contact from selected third-party service.", ShadowToast.getTextOfLatestToast());
		SharedPreferences people = app().getSharedPreferences("contacts", 0);
		assertEquals(Collections.singleton("7"), people.getStringSet(home.getIdentifier(), null));
		ViewGroup contacts = activity.findViewById(R.id.contact_container);
		assertEquals(1, contacts.getChildCount());
		View ann = contacts.getChildAt(0);
		assertEquals("Ann", text(ann, R.id.name));
		shadowOf(activity).getNextStartedActivity();
		ann.performClick();
		assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "70"), shadowOf(activity).getNextStartedActivity().getData());
		ann.performLongClick();
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(0, contacts.getChildCount());
		assertTrue(people.getStringSet(home.getIdentifier(), null).isEmpty());
	}

	@Test public void deleteFromDetailsOrRestoreWhenSyncFails() throws Exception
	{
		MonitoredLocation home = place("home", false), work = place("work", false);
		userWith(home, work);
		ActivityController<MonitoredLocationDetailsActivity> details = details(home);
		delete(details.get());
		waitFor(() -> details.get().isFinishing());
		assertEquals("The place was removed.", ShadowToast.getTextOfLatestToast());
		details.pause();
		assertEquals(1, stored().size());

		server.stop();
		MonitoredLocationDetailsActivity again = details(work).get();
		delete(again);
		waitFor(() -> "The place could not be removed.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		assertEquals(work.getIdentifier(), UserManager.getInstance().getUser().getLocations().get(0).getIdentifier());
	}

	private static void delete(MonitoredLocationDetailsActivity activity)
	{
		activity.findViewById(R.id.delete_button).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test public void photoHeaderSwitchesToMap() throws Exception
	{
		// the photo service stand-in finds no photo: here it has one for every place
		ImageLoader.getInstance().registerSchemeHandler(FlickrServiceHelper.SCHEME, new SchemeHandler()
		{
			@Override public InputStream getStreamForPath(Context context, String uri, Object extra, int width, int height)
			{
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
				return new ByteArrayInputStream(png.toByteArray());
			}
		});
		try
		{
			MonitoredLocation home = place("home", false).setRegion(new Point(-1.55, 53.8));
			userWith(home);
			MonitoredLocationDetailsActivity activity = details(home).get();
			Menu menu = ((Toolbar)activity.findViewById(R.id.toolbar)).getMenu();
			waitFor(() -> activity.findViewById(R.id.header_image).getTag() != null);
			assertEquals(View.GONE, activity.findViewById(R.id.radius_group).getVisibility());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.header_image).getVisibility());
			assertFalse(menu.findItem(R.id.action_photo).isVisible());
			activity.findViewById(R.id.map_click).performClick();
			assertNull(shadowOf(activity).getNextStartedActivity());
			shadowOf(activity).clickMenuItem(R.id.action_map);
			idle(0);
			assertEquals(View.GONE, activity.findViewById(R.id.header_image).getVisibility());
			assertTrue(menu.findItem(R.id.action_photo).isVisible());
			activity.findViewById(R.id.map_click).performClick();
			assertEquals(MapDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		finally
		{
			ImageLoader.getInstance().registerSchemeHandler(FlickrServiceHelper.SCHEME, new FlickrServiceHelper());
		}
	}

	private static MonitoredLocationSetting setting(Activity activity, int event)
	{
		return MonitoredLocationHelper.findMonitoredLocationSetting(event, KryoManager.getInstance().fromBytes(shadowOf(activity).getResultIntent().getByteArrayExtra("location"), MonitoredLocation.class));
	}

	/** The card of a hazard in a category */
	private static View hazard(Activity hazards, int category, int event)
	{
		return ((ViewGroup)((ViewGroup)hazards.findViewById(R.id.settings_wrapper)).getChildAt(category).findViewById(R.id.disaster_settings_wrapper)).getChildAt(event);
	}

	@Test public void hazardsByCategoryTurnedOnOrOffAndSyncedFromDetails() throws Exception
	{
		MonitoredLocation home = place("home", false);
		userWith(home);
		ActivityController<MonitoredLocationDetailsActivity> details = details(home);
		details.get().findViewById(R.id.change_notification_settings).performClick();
		Intent open = shadowOf(details.get()).getNextStartedActivity();
		Activity hazards = Robolectric.buildActivity(MonitoredLocationNotificationsActivity.class, open).setup().get();
		ViewGroup categories = hazards.findViewById(R.id.settings_wrapper);
		String shown = "";
		for (int c = 0; c < categories.getChildCount(); c++)
		{
			shown += text(categories.getChildAt(c), R.id.title) + ":";
			for (int e = 0; hazard(hazards, c, e) != null; e++)
			{
				View event = hazard(hazards, c, e);
				shown += " " + text(event, R.id.title) + (((CompoundButton)event.findViewById(R.id.enabled)).isChecked() ? " on " : " off ") + text(event, R.id.summary) + ";";
			}
		}
		assertEquals("Weather: Severe weather on Currently: Alerts from, notify; Snow and ice off -;Flooding: Flood on Currently: Alerts from, notify;Security: Terrorism off -;", shown);

		hazard(hazards, 0, 1).findViewById(R.id.enabled).performClick();
		hazard(hazards, 1, 0).findViewById(R.id.enabled).performClick();
		assertNull(setting(hazards, 1));
		assertEquals(true, setting(hazards, 3).getSettings().get("notify"));
		assertEquals("Currently: Alerts from, notify", text(hazard(hazards, 0, 1), R.id.summary));

		shadowOf(details.get()).receiveResult(open, Activity.RESULT_OK, shadowOf(hazards).getResultIntent());
		details.pause();
		waitFor(() -> MonitoredLocationHelper.findMonitoredLocationSetting(3, stored().get(0)) != null);
		assertEquals(2, stored().get(0).getSettings().size());
	}

	@Test public void hazardOptionsEditedOrTurnedOff() throws Exception
	{
		Intent intent = new Intent().putExtra("location", KryoManager.getInstance().asBytes(place("home", false)));
		Activity hazards = Robolectric.buildActivity(MonitoredLocationNotificationsActivity.class, intent).setup().get();
		hazard(hazards, 1, 0).performClick();
		Intent open = shadowOf(hazards).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("event", 0));
		Activity options = Robolectric.buildActivity(EventSettingsActivity.class, open).setup().get();
		ViewGroup controls = options.findViewById(R.id.subview_container);
		assertTrue(((CompoundButton)options.findViewById(R.id.enabled)).isChecked());
		assertEquals(3, controls.getChildCount());
		// the event's config in order: notify and sound switches, the severity slider (language is fixed)
		assertEquals("Sound", text(controls.getChildAt(1), R.id.label));
		controls.getChildAt(1).findViewById(R.id.toggle).performClick();
		assertEquals("(2+)", text(controls.getChildAt(2), R.id.value));
		((SeekBar)controls.getChildAt(2).findViewById(R.id.slider)).setProgress(1);
		assertEquals("(1+)", text(controls.getChildAt(2), R.id.value));
		options.onBackPressed();
		assertEquals("{language=eng, notify=true, severity=1.0, sound=true}", new TreeMap<>(setting(options, 1).getSettings()).toString());
		shadowOf(hazards).receiveResult(open, Activity.RESULT_OK, shadowOf(options).getResultIntent());
		assertEquals("Currently: Alerts from, notify, sound", text(hazard(hazards, 1, 0), R.id.summary));

		options = Robolectric.buildActivity(EventSettingsActivity.class, open).setup().get();
		options.findViewById(R.id.enabled).performClick();
		assertFalse(options.findViewById(R.id.toggle).isEnabled());
		options.onBackPressed();
		assertNull(setting(options, 1));
	}
}
