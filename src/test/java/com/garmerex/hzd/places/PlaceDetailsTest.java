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
}
