/*
 * Drives the settings screen in Robolectric and checks the identifiers it shows, the feedback and
 * bug-report mails it builds, the store link, and the hidden device reset. Each test signs a user
 * up, opens the activity with open, then reads rows by position with summary and taps them with
 * click. The intents the screen starts are read back from the shadow of the activity that open
 * last stored. The row constants are positions on the preference screen, so they must follow the
 * screen's order.
 */
package com.garmerex.hzd.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.garmerex.AppTestCase;
import com.garmerex.alerts.model.User;
import com.garmerex.hzd.SettingsActivity;
import com.garmerex.lib.manager.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Jobs 53-56: the settings screen
 */
@Config(qualifiers = "h1000dp")
public class SettingsTest extends AppTestCase
{
	/**
	 * Zero-based positions of the rows on the preference screen; summary and click index by them,
	 * so reordering the screen's preferences means changing these.
	 */
	private static final int DEVICE_ID = 0, LEGACY_ID = 1, USER_ID = 2, SEND_INFO = 3, VISIT_PLAY = 4, REPORT_BUG = 5;

	/**
	 * Replaced on each call to open; tests read started intents from this activity's shadow, so
	 * they must use the activity from the latest open.
	 */
	private SettingsActivity activity;

	private PreferenceFragmentCompat open(Intent intent)
	{
		// setup takes the activity through create, start and resume; every test here passes a null
		// intent.
		activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// Assumes the preference fragment is the first fragment the activity holds.
		return (PreferenceFragmentCompat)activity.getSupportFragmentManager().getFragments().get(0);
	}

	private static String summary(PreferenceFragmentCompat settings, int row)
	{
		// String.valueOf turns a null summary into "null" instead of throwing, so a row with no
		// summary fails the comparison rather than crashing the test.
		return String.valueOf(settings.getPreferenceScreen().getPreference(row).getSummary());
	}

	private static void click(PreferenceFragmentCompat settings, int row)
	{
		// findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
		// every clicked row must fit on the tall screen that the class's h1000dp qualifier gives.
		settings.getListView().findViewHolderForAdapterPosition(row).itemView.performClick();
	}

	@Test public void showsIdsAndSendsThemInTheFeedbackMail() throws Exception
	{
		User user = signedUpUser();
		// The push token is stored before the screen opens, so the feedback mail can report it as
		// "Push id: tok1".
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("$push_id", "tok1").apply();
		PreferenceFragmentCompat settings = open(null);
		assertEquals(user.getDevices().get(0).getIdentifier(), summary(settings, DEVICE_ID));
		// Checks format only: the device id is 40 lowercase hex characters, and the legacy id is
		// 22 characters followed by "==".
		assertTrue(summary(settings, DEVICE_ID).matches("[0-9a-f]{40}"));
		assertTrue(summary(settings, LEGACY_ID).matches("[A-Za-z0-9+.]{22}=="));
		assertEquals(user.getId(), summary(settings, USER_ID));

		click(settings, SEND_INFO);
		// Sending info starts a chooser, and the mail itself is the intent carried in the
		// chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("garmerex-hzd-1 (" + activity.getString(com.garmerex.hzd.R.string.app_name) + ") : Feedback request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// Passing text as the message prints the whole body when any one of the expected lines is
		// missing.
		assertTrue(text, text.contains("Device id: " + summary(settings, DEVICE_ID)) && text.contains("Push id: tok1")
			&& text.contains("User id: " + user.getId()) && text.contains("App version: 1.9.0") && text.contains("Package name: com.garmerex.rca.hzd"));
	}

	@Test public void ratesTheAppAndReportsABug() throws Exception
	{
		signedUpUser();
		// Each open replaces the activity field, so the next started intent is read from the
		// screen that was just tapped.
		click(open(null), VISIT_PLAY);
		assertEquals("market://details?id=com.garmerex.rca.hzd", shadowOf(activity).getNextStartedActivity().getDataString());
		click(open(null), REPORT_BUG);
		assertEquals("garmerex-hzd-1: Bug report", ((Intent)shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test public void fifthTapOnTheDeviceIdResetsTheDevice() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		signedUpUser();
		// A value in a second preferences file, to show that the reset clears more than the
		// default preferences.
		app.getSharedPreferences("contacts", Context.MODE_PRIVATE).edit().putString("x", "y").apply();
		PreferenceFragmentCompat settings = open(null);
		String oldId = summary(settings, DEVICE_ID);
		// Four taps must leave the user file and the startup flag in place; only the fifth tap
		// resets.
		for (int tap = 0; tap < 4; tap++)
		{
			click(settings, DEVICE_ID);
		}
		assertTrue(new File(UserManager.USER_FILE).exists());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("completed_startup", false));

		// The fifth tap deletes the user file and every file in the files directory, clears the
		// startup flag and the contacts preferences, and stores and shows a new device id.
		click(settings, DEVICE_ID);
		assertFalse(new File(UserManager.USER_FILE).exists());
		assertEquals(0, app.getFilesDir().list().length);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("completed_startup"));
		assertTrue(app.getSharedPreferences("contacts", Context.MODE_PRIVATE).getAll().isEmpty());
		assertTrue(app.getSharedPreferences("device_id", Context.MODE_PRIVATE).contains("device_id"));
		assertNotEquals(oldId, summary(settings, DEVICE_ID));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Created new device ID"));

		// A sixth tap must not show a second toast, so the toast count stays at one.
		click(settings, DEVICE_ID);
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
