package com.garmerex.hzd.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.Point;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.MapDetailActivity;
import com.garmerex.hzd.location.MonitoredLocationDetailsActivity;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.handlers.SchemeHandler;
import com.nostra13.universalimageloader.core.helper.FlickrServiceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

/** Jobs 21 (from details), 22-25: the place details screen */
public class PlaceDetailsTest extends PlacesTestCase
{
	static ActivityController<MonitoredLocationDetailsActivity> details(MonitoredLocation place)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonitoredLocationDetailsActivity.class).putExtra("location", KryoManager.getInstance().asBytes(place));
		ActivityController<MonitoredLocationDetailsActivity> controller = Robolectric.buildActivity(MonitoredLocationDetailsActivity.class, intent).setup();
		idle(0);
		return controller;
	}

	@Test public void renameAndRadiusSyncedOnLeaving() throws Exception
	{
		MonitoredLocation home = place("home", false);
		userWith(home);
		ActivityController<MonitoredLocationDetailsActivity> controller = details(home);
		MonitoredLocationDetailsActivity activity = controller.get();
		activity.findViewById(R.id.nick_name_group).performClick();
		idle(0);
		AlertDialog rename = (AlertDialog)ShadowDialog.getLatestDialog();
		EditText text = rename.findViewById(R.id.edit_text);
		assertEquals("home", text.getText().toString());
		text.setText("Mum's");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("Mum's", ((TextView)activity.findViewById(R.id.nick_name)).getText());

		SeekBar radius = activity.findViewById(R.id.radius_slider);
		assertEquals("1mi", ((TextView)activity.findViewById(R.id.radius)).getText());
		radius.setProgress(0);
		assertEquals(1, radius.getProgress());
		radius.setProgress(5);
		shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
		assertEquals("5mi", ((TextView)activity.findViewById(R.id.radius)).getText());

		controller.pause();
		waitFor(() -> stored().getLocations().get(0).getName().equals("Mum's"));
		assertEquals(5 * 1609.344, ((Circle)stored().getLocations().get(0).getRegion()).getRadius(), 0.01);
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

	private static Set<String> people(MonitoredLocation place)
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("contacts", 0).getStringSet(place.getIdentifier(), Collections.emptySet());
	}

	@Test public void peopleAddedViewedAndRemoved() throws Exception
	{
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MonitoredLocation home = place("home", false);
		userWith(home);
		MonitoredLocationDetailsActivity activity = details(home).get();
		activity.findViewById(R.id.add_contact).performClick();
		answerPermission(activity, Manifest.permission.READ_CONTACTS, true);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
		for (String picked : new String[]{"7", "7", "8"})
		{
			shadowOf(activity).receiveResult(pick, -1, new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, picked)));
			activity.findViewById(R.id.add_contact).performClick();
			pick = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals("Unable to add contact from selected third-party service.", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singleton("7"), people(home));
		ViewGroup contacts = activity.findViewById(R.id.contact_container);
		assertEquals(1, contacts.getChildCount());
		View ann = contacts.getChildAt(0);
		assertEquals("Ann", ((TextView)ann.findViewById(R.id.name)).getText());
		ann.performClick();
		assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "70"), shadowOf(activity).getNextStartedActivity().getData());
		ann.performLongClick();
		shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(0, contacts.getChildCount());
		assertTrue(people(home).isEmpty());
	}

	@Test public void deleteFromDetailsOrRestoreWhenSyncFails() throws Exception
	{
		MonitoredLocation home = place("home", false), work = place("work", false);
		userWith(home, work);
		ActivityController<MonitoredLocationDetailsActivity> controller = details(home);
		delete(controller.get());
		waitFor(() -> controller.get().isFinishing());
		assertEquals("The place was removed.", ShadowToast.getTextOfLatestToast());
		controller.pause();
		assertEquals(1, stored().getLocations().size());
		assertEquals(work.getIdentifier(), UserManager.getInstance().getUser().getLocations().get(0).getIdentifier());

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
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test public void headerIsMapWithoutPhotoAndOpensFullMap() throws Exception
	{
		MonitoredLocation home = place("home", false);
		userWith(home);
		MonitoredLocationDetailsActivity activity = details(home).get();
		waitFor(() -> activity.findViewById(R.id.header_image).getVisibility() == View.GONE);
		assertNull(((Toolbar)activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_map));
		activity.findViewById(R.id.map_click).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapDetailActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(home.getIdentifier(), KryoManager.getInstance().fromBytes(map.getByteArrayExtra("extra"), MonitoredLocation.class).getIdentifier());
		assertEquals(MonitoredLocation.class.getName(), map.getStringExtra("extra_class"));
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
			MonitoredLocation home = place("home", false);
			home.setRegion(new Point(-1.55, 53.8));
			userWith(home);
			MonitoredLocationDetailsActivity activity = details(home).get();
			Menu menu = ((Toolbar)activity.findViewById(R.id.toolbar)).getMenu();
			waitFor(() -> menu.findItem(R.id.action_map) != null);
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
}
