package com.garmerex.hzd.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garmerex.AppTestCase;
import com.garmerex.hzd.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import net.atomcode.bearing.geocoding.GeocodingTask;

/**
 * Job 43: tell people I'm safe
 */
public class ImSafeTest extends AppTestCase
{
	/** The device is at lat, lng (a fix of now, so cached fixes are fresh), which the geocoder gives the address lines of */
	static Location locatedAt(double lat, double lng, String... lines)
	{
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted on the application, so every screen opened afterwards sees it
		// as granted.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// simulateLocation makes this the last known GPS fix and also delivers it to any listener
		// already registered.
		shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		Address address = new Address(Locale.UK);
		for (int i = 0; i < lines.length; i++) address.setAddressLine(i, lines[i]);
		// With no lines, the geocoder returns an empty list rather than an address with no lines,
		// and the screen then falls back to coordinates, as
		// permissionGrantedAndNoAddressGiveTheCoordinates expects.
		shadowOf(GeocodingTask.getGeocoder(app)).setFromLocation(lines.length == 0 ? Arrays.asList() : Arrays.asList(address));
		return location;
	}

	static String shared(Activity activity)
	{
		// getNextStartedActivity consumes the intent, so a second call returns the next started
		// activity, or null if there is none.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent)chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private String share(Activity activity) throws Exception
	{
		// idle(0) runs the work already queued, so a pending fix or address lookup has landed
		// before share is tapped.
		idle(0);
		activity.findViewById(R.id.share).performClick();
		return shared(activity);
	}

	private void answer(Activity activity, int grant)
	{
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Replies with exactly one result, so this assumes the last request asked for a single
		// permission; if nothing was requested, request is null and this line throws.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant});
	}

	@Test public void safeAtTheAddress() throws Exception
	{
		locatedAt(51.5, -0.12, "10 Downing St", "London");
		Activity toolkit = Robolectric.buildActivity(ToolkitActivity.class).setup().get();
		toolkit.findViewById(R.id.imsafe_container).performClick();
		// Opens the screen as a user would, using the intent the toolkit entry started.
		ActivityController<ImSafeActivity> controller = Robolectric.buildActivity(ImSafeActivity.class, shadowOf(toolkit).getNextStartedActivity()).setup();
		((EditText)controller.get().findViewById(R.id.message)).setText("All fine");
		assertEquals("All fine. I am safe at 10 Downing St, London Sent from the Hazards app.", share(controller.get()));
		// Analytics events are checked in the log under the FirebaseAnalytics tag, as "name
		// key=value" lines.
		assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("iamSafe action=Share location=true")));
		// Taking the screen through pause, stop and destroy saves the message, and the next
		// instance, opened without an intent, shows it again.
		controller.pause().stop().destroy();

		Activity again = Robolectric.buildActivity(ImSafeActivity.class).setup().get();
		assertEquals("All fine", ((EditText)again.findViewById(R.id.message)).getText().toString());
	}

	@Test public void permissionGrantedAndNoAddressGiveTheCoordinates() throws Exception
	{
		Activity activity = Robolectric.buildActivity(ImSafeActivity.class).setup().get();
		// The screen is already waiting on its permission request; locatedAt grants the permission
		// and sets the fix only now, and answer then reports GRANTED.
		locatedAt(51.5, -0.12);
		answer(activity, PackageManager.PERMISSION_GRANTED);
		((EditText)activity.findViewById(R.id.message)).setText("Fine");
		// Coordinates are printed with six decimals, so -0.12 is shown as -0.120000.
		assertEquals("Fine.  Latitude: 51.500000, Longitude: -0.120000 Sent from the Hazards app.", share(activity));
		// The dialog shown while waiting for a location must be closed once the fix has arrived.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** No fix comes: the wait for it ends, and the message is shared without a location */
	@Test public void noFixSharesWithoutLocation() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Activity activity = Robolectric.buildActivity(ImSafeActivity.class).setup().get();
		// Seven seconds of main-looper time must exceed the screen's wait for a fix, after which
		// the wait dialog is closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("I'm safe Sent from the Hazards app.", share(activity));
		assertEquals("Your location could not be found.", ShadowToast.getTextOfLatestToast());
	}

	@Test public void permissionDeniedSharesWithoutLocation() throws Exception
	{
		Activity activity = Robolectric.buildActivity(ImSafeActivity.class).setup().get();
		// A refusal unticks the include-location box, so the shared text has no location.
		answer(activity, PackageManager.PERMISSION_DENIED);
		assertFalse(((CheckBox)activity.findViewById(R.id.include_location)).isChecked());
		assertEquals("I'm safe Sent from the Hazards app.", share(activity));

		// and stays off: reopened, the screen asks for nothing
		Activity again = Robolectric.buildActivity(ImSafeActivity.class).setup().get();
		assertFalse(((CheckBox)again.findViewById(R.id.include_location)).isChecked());
		// Reopened, the screen makes no permission request at all, so the refusal is kept across
		// instances.
		assertNull(shadowOf(again).getLastRequestedPermission());
	}
}
