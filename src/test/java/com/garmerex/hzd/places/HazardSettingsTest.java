package com.garmerex.hzd.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.EventSettingsActivity;
import com.garmerex.hzd.location.MonitoredLocationDetailsActivity;
import com.garmerex.hzd.location.MonitoredLocationNotificationsActivity;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.manager.KryoManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 26, 27: which hazards alert for a place, and each hazard's options */
public class HazardSettingsTest extends PlacesTestCase
{
	private static MonitoredLocation result(Activity activity)
	{
		return KryoManager.getInstance().fromBytes(shadowOf(activity).getResultIntent().getByteArrayExtra("location"), MonitoredLocation.class);
	}

	private static String text(View view, int id)
	{
		return view.findViewById(id).getVisibility() == View.VISIBLE ? ((TextView)view.findViewById(id)).getText().toString() : "-";
	}

	@Test public void hazardsByCategoryTurnedOnOrOffAndSyncedFromDetails() throws Exception
	{
		MonitoredLocation home = place("home", false);
		userWith(home);
		ActivityController<MonitoredLocationDetailsActivity> details = PlaceDetailsTest.details(home);
		details.get().findViewById(R.id.change_notification_settings).performClick();
		Intent open = shadowOf(details.get()).getNextStartedActivity();
		Activity hazards = Robolectric.buildActivity(MonitoredLocationNotificationsActivity.class, open).setup().get();
		ViewGroup categories = hazards.findViewById(R.id.settings_wrapper);
		StringBuilder shown = new StringBuilder();
		for (int c = 0; c < categories.getChildCount(); c++)
		{
			ViewGroup events = categories.getChildAt(c).findViewById(R.id.disaster_settings_wrapper);
			shown.append(text(categories.getChildAt(c), R.id.title)).append(":");
			for (int e = 0; e < events.getChildCount(); e++)
			{
				View event = events.getChildAt(e);
				shown.append(" ").append(text(event, R.id.title)).append(((CompoundButton)event.findViewById(R.id.enabled)).isChecked() ? " on " : " off ").append(text(event, R.id.summary)).append(";");
			}
		}
		assertEquals("Weather: Severe weather on Currently: Alerts from, notify; Snow and ice off -;Flooding: Flood on Currently: Alerts from, notify;Security: Terrorism off -;", shown.toString());

		ViewGroup weather = categories.getChildAt(0).findViewById(R.id.disaster_settings_wrapper);
		weather.getChildAt(1).findViewById(R.id.enabled).performClick();
		((ViewGroup)categories.getChildAt(1).findViewById(R.id.disaster_settings_wrapper)).getChildAt(0).findViewById(R.id.enabled).performClick();
		MonitoredLocation changed = result(hazards);
		assertNull(MonitoredLocationHelper.findMonitoredLocationSetting(1, changed));
		assertEquals(true, MonitoredLocationHelper.findMonitoredLocationSetting(3, changed).getSettings().get("notify"));
		assertEquals("Currently: Alerts from, notify", text(weather.getChildAt(1), R.id.summary));

		shadowOf(details.get()).receiveResult(open, Activity.RESULT_OK, shadowOf(hazards).getResultIntent());
		details.pause();
		waitFor(() -> MonitoredLocationHelper.findMonitoredLocationSetting(3, stored().getLocations().get(0)) != null);
		assertEquals(2, stored().getLocations().get(0).getSettings().size());
	}

	@Test public void hazardOptionsEditedOrTurnedOff() throws Exception
	{
		MonitoredLocation home = place("home", false);
		userWith(home);
		Intent intent = new Intent().putExtra("location", KryoManager.getInstance().asBytes(home));
		Activity hazards = Robolectric.buildActivity(MonitoredLocationNotificationsActivity.class, intent).setup().get();
		View flood = ((ViewGroup)((ViewGroup)hazards.findViewById(R.id.settings_wrapper)).getChildAt(1).findViewById(R.id.disaster_settings_wrapper)).getChildAt(0);
		flood.performClick();
		Intent open = shadowOf(hazards).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("event", 0));
		ActivityController<EventSettingsActivity> controller = Robolectric.buildActivity(EventSettingsActivity.class, open).setup();
		EventSettingsActivity options = controller.get();
		ViewGroup controls = options.findViewById(R.id.subview_container);
		assertTrue(((CompoundButton)options.findViewById(R.id.enabled)).isChecked());
		assertEquals(3, controls.getChildCount());
		CompoundButton sound = null;
		for (int i = 0; i < controls.getChildCount(); i++)
		{
			View control = controls.getChildAt(i);
			if ("Sound".equals(text(control, R.id.label))) sound = control.findViewById(R.id.toggle);
			if (control.findViewById(R.id.slider) != null)
			{
				assertEquals("(2+)", text(control, R.id.value));
				((SeekBar)control.findViewById(R.id.slider)).setProgress(1);
				assertEquals("(1+)", text(control, R.id.value));
			}
		}
		assertFalse(sound.isChecked());
		sound.performClick();
		options.onBackPressed();
		MonitoredLocationSetting flooding = MonitoredLocationHelper.findMonitoredLocationSetting(1, result(options));
		assertEquals(true, flooding.getSettings().get("sound"));
		assertEquals(1.0, flooding.getSettings().get("severity"));
		assertEquals("eng", flooding.getSettings().get("language"));
		shadowOf(hazards).receiveResult(open, Activity.RESULT_OK, shadowOf(options).getResultIntent());
		flood = ((ViewGroup)((ViewGroup)hazards.findViewById(R.id.settings_wrapper)).getChildAt(1).findViewById(R.id.disaster_settings_wrapper)).getChildAt(0);
		assertEquals("Currently: Alerts from, notify, sound", text(flood, R.id.summary));

		options = Robolectric.buildActivity(EventSettingsActivity.class, open).setup().get();
		options.findViewById(R.id.enabled).performClick();
		assertFalse(((CompoundButton)options.findViewById(R.id.toggle)).isEnabled());
		options.onBackPressed();
		assertNull(MonitoredLocationHelper.findMonitoredLocationSetting(1, result(options)));
	}
}
