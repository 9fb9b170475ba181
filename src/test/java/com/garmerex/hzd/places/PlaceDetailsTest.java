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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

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
}
