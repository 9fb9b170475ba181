/*
 * Tests the where-am-I map screen: the address, coordinates, marker and camera for a fix,
 * recentring that keeps the user's zoom, sharing, leaving before the map is ready, location
 * services being off, and a denied permission. It reuses ImSafeTest's locatedAt and shared, and
 * map fetches the map through the fragment's async callback. After each test, close destroys the
 * activity if it is still alive and clears LocationTracker's static instance, so the next test
 * starts with a fresh tracker.
 */
package com.garmerex.hzd.toolkit;

import static com.garmerex.hzd.toolkit.ImSafeTest.locatedAt;
import static com.garmerex.hzd.toolkit.ImSafeTest.shared;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garmerex.AppTestCase;
import com.garmerex.hzd.R;
import com.garmerex.hzd.whereami.WhereAmIActivity;
import com.garmerex.lib.event.CurrentLocationUpdatedEvent;
import com.garmerex.lib.helper.BusHelper;
import com.garmerex.lib.manager.LocationTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Job 44: where am I, on the maps stand-in (the map keeps what the app put on it)
 */
public class WhereAmITest extends AppTestCase
{
	/**
	 * Shadow of the system location manager, used to deliver fixes and to switch providers off.
	 */
	private final ShadowLocationManager locations = shadowOf((LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	/**
	 * Every test must set this, through open or directly, because close reads it and would throw
	 * on null.
	 */
	private ActivityController<WhereAmIActivity> controller;
	/**
	 * Filled by the getMapAsync callback in map(activity).
	 */
	private GoogleMap map;

	@After public void close() throws Exception
	{
		// permissionDeniedCloses may already have finished the screen; destroying it again is
		// skipped.
		if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
		// the tracker outlives the test's application
		Field instance = LocationTracker.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Sets the static field to null through reflection; renaming the field "instance" would
		// break this line.
		instance.set(null, null);
	}

	private Activity open()
	{
		controller = Robolectric.buildActivity(WhereAmIActivity.class).setup();
		idle(0);
		return controller.get();
	}

	private GoogleMap map(Activity activity)
	{
		((SupportMapFragment)((FragmentActivity)activity).getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("MAP")).getMapAsync(m -> map = m);
		idle(0);
		return map;
	}

	@Test public void positionAddressRecentreAndShare() throws Exception
	{
		Location here = locatedAt(51.5, -0.12, "10 Downing St", "London");
		Activity toolkit = Robolectric.buildActivity(ToolkitActivity.class).setup().get();
		toolkit.findViewById(R.id.whereami_container).performClick();
		controller = Robolectric.buildActivity(WhereAmIActivity.class, shadowOf(toolkit).getNextStartedActivity()).setup();
		Activity activity = controller.get();
		idle(0);
		// Delivered again now that the screen listens, since locatedAt's fix was simulated before
		// the screen existed.
		locations.simulateLocation(here);
		TextView address = activity.findViewById(R.id.address);
		// The address is looked up after the fix arrives, so the test waits until the view is
		// shown.
		waitFor(() -> address.getVisibility() == View.VISIBLE);
		assertEquals("10 Downing St, London", address.getText().toString());
		assertEquals("51.500000, -0.120000", ((TextView)activity.findViewById(R.id.coordinates)).getText().toString());
		GoogleMap map = map(activity);
		assertEquals(new LatLng(51.5, -0.12), map.getMarkers().get(0).getPosition());
		assertEquals(new LatLng(51.5, -0.12), map.getCameraPosition().target);
		// The first fix centres the camera on the marker at zoom 15.
		assertEquals(15f, map.getCameraPosition().zoom, 0);

		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40, 3), 9));
		activity.findViewById(R.id.location).performClick();
		idle(0);
		assertEquals(new LatLng(51.5, -0.12), map.getCameraPosition().target);
		// After the user moves to zoom 9, recentring brings the target back to the fix but keeps
		// zoom 9.
		assertEquals(9f, map.getCameraPosition().zoom, 0);

		shadowOf(activity).clickMenuItem(R.id.menu_item_share);
		assertEquals("10 Downing St, London Coordinates: 51.500000, -0.120000", shared(activity));
	}

	/** Left as a fix comes, before the map is ready: the late map finds no screen and is dropped */
	@Test public void leftBeforeTheMapIsReady() throws Exception
	{
		Location here = locatedAt(51.5, -0.12);
		open();
		// The fix is posted straight on the bus, and the screen is destroyed before idle runs the
		// map setup; the test passes if nothing throws.
		BusHelper.getInstance().post(new CurrentLocationUpdatedEvent(here));
		controller.pause().stop().destroy();
		idle(0);
	}

	@Test public void locationServicesOff()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With the permission granted, both providers are turned off, so the screen can only
		// report that location services are off.
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		open();
		assertEquals("Location services are turned off.", ShadowToast.getTextOfLatestToast());
	}

	@Test public void permissionDeniedCloses()
	{
		Activity activity = open();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		// Refusing the permission finishes the screen.
		assertTrue(activity.isFinishing());
	}
}
