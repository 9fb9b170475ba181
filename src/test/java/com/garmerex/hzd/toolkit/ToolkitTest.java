/*
 * Tests the flashlight, strobe, alarm and first aid entries of the toolkit screen. Each test opens
 * a fresh toolkit activity through toolkit(), and the flashlight's effect is read back as the
 * torch mode of camera "0" on the camera manager's shadow. With no camera added, the flash entries
 * show an error dialog and stay unchecked. The alarm can play only after media info is registered
 * for its raw sound, and first aid launches the app if it is installed, otherwise its store page,
 * otherwise it shows a toast.
 */
package com.garmerex.hzd.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.CompoundButton;

import com.garmerex.AppTestCase;
import com.garmerex.hzd.R;
import com.garmerex.util.disastertoolkit.ToolkitManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Jobs 40-42 and 45: the toolkit's flashlight, strobe, alarm and first aid entries
 */
public class ToolkitTest extends AppTestCase
{
	/**
	 * The test application, taken when the test instance is built; its system services and package
	 * manager are shadowed below.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private Activity toolkit()
	{
		return Robolectric.buildActivity(ToolkitActivity.class).setup().get();
	}

	private boolean torch(CameraManager cameras)
	{
		// Torch mode of camera "0", the only camera that flashlightAndStrobe adds.
		return shadowOf(cameras).getTorchMode("0");
	}

	@Test public void flashlightAndStrobe()
	{
		// a camera with a flash, found as the app starts
		CameraManager cameras = (CameraManager)app.getSystemService(Context.CAMERA_SERVICE);
		CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		shadowOf(cameras).addCamera("0", characteristics);
		// ToolkitManager.initialise runs after the camera is added, so it can find the flash;
		// noFlashShowsTheErrorAndTogglesStayOff adds no camera.
		ToolkitManager.initialise(app);
		Activity activity = toolkit();
		CompoundButton flashlight = activity.findViewById(R.id.flashlight), strobe = activity.findViewById(R.id.strobe);

		// Tapping the entry's container row toggles the flashlight just as tapping the toggle
		// does.
		activity.findViewById(R.id.flashlight_container).performClick();
		assertTrue(flashlight.isChecked());
		assertTrue(torch(cameras));

		strobe.performClick();
		assertTrue(strobe.isChecked());
		// Strobe and flashlight exclude each other: turning the strobe on unchecks the flashlight.
		assertFalse(flashlight.isChecked());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		boolean lit = torch(cameras);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The torch must be in the opposite state 100 ms after the first sample, which holds only
		// if an odd number of strobe flips fall in that window.
		assertEquals(!lit, torch(cameras));

		// the flashlight leaves strobe mode
		flashlight.performClick();
		assertFalse(strobe.isChecked());
		assertTrue(flashlight.isChecked());
		assertTrue(torch(cameras));

		flashlight.performClick();
		assertFalse(flashlight.isChecked());
		assertFalse(torch(cameras));
	}

	@Test public void noFlashShowsTheErrorAndTogglesStayOff()
	{
		Activity activity = toolkit();
		CompoundButton flashlight = activity.findViewById(R.id.flashlight), strobe = activity.findViewById(R.id.strobe);
		strobe.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("The flashlight is not available on this device.", shadowOf(dialog).getMessage());
		assertFalse(strobe.isChecked());
		// Dismissed first, so the dialog that is showing after the flashlight tap must come from
		// that tap.
		dialog.dismiss();
		flashlight.performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(flashlight.isChecked());
	}

	@Test public void alarm()
	{
		Activity activity = toolkit();
		CompoundButton alarm = activity.findViewById(R.id.alarm);
		// the sound can't be played: the toggle goes back off
		alarm.performClick();
		assertFalse(alarm.isChecked());

		// Registers the alert sound's resource URI with ShadowMediaPlayer, so the player can
		// prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alert), new ShadowMediaPlayer.MediaInfo());
		activity.findViewById(R.id.alarm_container).performClick();
		assertTrue(alarm.isChecked());
		// The player belongs to the ToolkitManager singleton, not to the activity.
		assertTrue(ToolkitManager.getInstance().getAlarm().isPlaying());
		alarm.performClick();
		assertFalse(alarm.isChecked());
		assertFalse(ToolkitManager.getInstance().getAlarm().isPlaying());
	}

	@Test public void firstAidAppOrItsStorePage()
	{
		// checkActivities(true) makes starting an intent that nothing resolves fail, so with
		// neither the app nor a store installed only the toast appears.
		shadowOf(app).checkActivities(true);
		Activity activity = toolkit();
		activity.findViewById(R.id.first_aid_container).performClick();
		assertEquals("Could not launch application", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		ResolveInfo store = new ResolveInfo();
		// Registers a store activity that answers the first aid app's market URI.
		store.activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("store", "store.Details"));
		Uri page = Uri.parse("market://details?id=com.garmerex.rca");
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), store);
		activity.findViewById(R.id.first_aid_container).performClick();
		assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());

		ComponentName firstAid = new ComponentName("com.garmerex.rca", "com.garmerex.rca.activity.BootActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(firstAid);
		activity.findViewById(R.id.first_aid_container).performClick();
		// Once the first aid app's launch activity exists, it is started instead of the store
		// page.
		assertEquals(firstAid, shadowOf(activity).getNextStartedActivity().getComponent());
	}
}
