/*
 * Drives the first-run flow on Robolectric. Each test builds activities, clicks their views, and
 * checks the intents they queue instead of letting the system start anything. launch builds an
 * activity from an explicit intent. follow turns the intent an activity last started into the next
 * built activity. answer plays the system permission dialog, giving one result to every permission
 * in the last request. The checks read the "completed_startup" flag from default shared
 * preferences and the log lines under the analytics tag. follow takes the queued intent, so each
 * screen must be followed exactly once, after the click that started it.
 */
package com.garmerex.hzd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.garmerex.AppTestCase;
import com.garmerex.hzd.location.SearchLocationActivity;
import com.garmerex.hzd.signup.AddFirstPlaceActivity;
import com.garmerex.hzd.signup.SignupStartActivity;
import com.garmerex.hzd.signup.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * Jobs 5-7 and 58: the first run from the launcher through permissions, the tutorial and the first place to MainActivity.
 */
public class OnboardingTest extends AppTestCase
{
	/**
	 * This is the exact array the signup screen must request. assertArrayEquals also compares
	 * order, so reordering the app's request fails the test.
	 */
	private static final String[] SIGNUP_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS};

	/**
	 * JUnit makes a new test instance per test, so this is read once per test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	private static <T extends Activity> T launch(Class<T> cls)
	{
		// setup runs the whole start-up sequence, so views are attached and clickable before the
		// test touches them.
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** Follows the intent an activity started, as the system would */
	private static Activity follow(Activity from)
	{
		// getNextStartedActivity removes the intent from the shadow's queue, so calling follow
		// twice on one activity reaches a later intent or none.
		Intent next = shadowOf(from).getNextStartedActivity();
		try
		{
			// The class is looked up from the intent's component, so the flow follows whichever
			// activity the app chose. The started intent is passed through, so its extras reach
			// the new activity.
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		catch (ClassNotFoundException e)
		{
			// An unknown class name becomes a test failure, and the checked exception stays out of
			// follow's signature.
			throw new AssertionError(e);
		}
	}

	/** The system permission dialog: answers the last request */
	private void answer(Activity activity, boolean allow)
	{
		// Only the most recent request is answered.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		int[] results = new int[request.requestedPermissions.length];
		for (int i = 0; i < results.length; i++)
		{
			// Every permission gets the same result: with allow false, all three signup
			// permissions come back PERMISSION_DENIED.
			results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
		if (allow)
		{
			// The grant is also recorded on the application, so later permission checks see it, as
			// they would on a device. mainAsksForNotificationsUntilAllowed relies on this for its
			// second launch.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		}
		// The callback gets the request's own code and arrays, so the activity recognises the
		// answer as a reply to its own request.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	private boolean completedStartup()
	{
		// The default of false makes a fresh install read as not completed.
		return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("completed_startup", false);
	}

	@Test public void firstRunFromLauncherToMain() throws Exception
	{
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// BootActivity is built from the launcher intent resolved from the manifest, so the next
		// line checks the manifest entry itself.
		Activity boot = Robolectric.buildActivity(BootActivity.class, launcher).setup().get();
		assertEquals(BootActivity.class.getName(), launcher.getComponent().getClassName());
		// Boot moves on only after asynchronous work, so the test waits until an intent is queued.
		// peek leaves the intent in place for follow.
		waitFor(() -> shadowOf(boot).peekNextStartedActivity() != null);

		Activity signup = follow(boot);
		assertTrue(signup instanceof SignupStartActivity);
		signup.findViewById(R.id.continue_button).performClick();
		assertArrayEquals(SIGNUP_PERMISSIONS, shadowOf(signup).getLastRequestedPermission().requestedPermissions);
		// Denying does not block signup: the activity still finishes and moves on.
		answer(signup, false);
		assertTrue(signup.isFinishing());

		Activity tutorial = follow(signup);
		assertTrue(tutorial instanceof TutorialActivity);
		tutorial.findViewById(R.id.next_button).performClick();
		tutorial.findViewById(R.id.next_button).performClick();
		// There are three pages. Two clicks reach the last page, and the third starts the next
		// activity (see tutorialShowsThreePagesAndSkips).
		tutorial.findViewById(R.id.next_button).performClick();

		Activity first = follow(tutorial);
		assertTrue(first instanceof AddFirstPlaceActivity);
		first.findViewById(R.id.skip_button).performClick();
		// Skipping the first place still marks startup as completed.
		assertTrue(completedStartup());

		MainActivity main = (MainActivity)follow(first);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) != null);
		// The denial at step 98 is reported under the analytics tag.
		assertTrue(analytics().contains("action=Disallow location"));
	}

	private String analytics()
	{
		// List.toString joins all entries into one string, so contains matches text inside any
		// entry. "action=Allow location" is not a substring of "action=Disallow location", so the
		// two checks stay distinct.
		return ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
	}

	@Test public void allowedPermissionsGoOnToTutorial() throws Exception
	{
		// Confirms the manifest declares every permission the signup screen asks for.
		assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions).containsAll(Arrays.asList(SIGNUP_PERMISSIONS)));
		Activity signup = launch(SignupStartActivity.class);
		signup.findViewById(R.id.continue_button).performClick();
		answer(signup, true);
		assertEquals(TutorialActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
		assertTrue(signup.isFinishing());
		assertTrue(analytics().contains("action=Allow location"));
		// Nothing containing "Disallow" may be logged when all permissions are allowed.
		assertFalse(analytics().contains("Disallow"));
	}

	@Test public void tutorialShowsThreePagesAndSkips()
	{
		TutorialActivity tutorial = launch(TutorialActivity.class);
		ViewPager pager = tutorial.findViewById(R.id.view_pager);
		ViewGroup indicator = tutorial.findViewById(R.id.page_indicator_holder);
		TextView next = tutorial.findViewById(R.id.next_button);
		View skip = tutorial.findViewById(R.id.skip_button);
		assertEquals(3, indicator.getChildCount());
		assertEquals(">", next.getText().toString());
		// On the first page, the first of three dots is drawn from the selected drawable and the
		// button reads ">".
		assertEquals(R.drawable.page_indicator_selected, shadowOf(((ImageView)indicator.getChildAt(0)).getDrawable()).getCreatedFromResId());

		next.performClick();
		next.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.page_indicator_unselected, shadowOf(((ImageView)indicator.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.page_indicator_selected, shadowOf(((ImageView)indicator.getChildAt(2)).getDrawable()).getCreatedFromResId());
		assertEquals("Next", next.getText().toString());
		assertEquals(View.INVISIBLE, skip.getVisibility());
		// After two clicks the pager is on index 2, the last page: the dots have moved, the button
		// reads "Next", skip is hidden, and no activity has started yet.
		assertNull(shadowOf(tutorial).getNextStartedActivity());

		// Returning to page 0 makes skip visible again, so its visibility follows the current
		// page.
		pager.setCurrentItem(0);
		assertEquals(View.VISIBLE, skip.getVisibility());
		skip.performClick();
		assertEquals(AddFirstPlaceActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tutorial.isFinishing());
		// Both the earlier Next clicks and the skip are logged.
		assertTrue(analytics().contains("action=Get started") && analytics().contains("action=Skip"));
	}

	@Test public void firstPlaceSearchAndItsResult()
	{
		Activity first = launch(AddFirstPlaceActivity.class);
		first.findViewById(R.id.continue_button).performClick();
		Intent search = shadowOf(first).getNextStartedActivity();
		assertEquals(SearchLocationActivity.class.getName(), search.getComponent().getClassName());
		// The search screen is told it is picking the first place.
		assertTrue(search.getBooleanExtra("is_first_location", false));

		shadowOf(first).receiveResult(search, Activity.RESULT_CANCELED, null);
		assertFalse(completedStartup() || first.isFinishing());
		// A cancelled search changes nothing: startup stays incomplete, the activity stays open,
		// and nothing new is started.
		assertNull(shadowOf(first).getNextStartedActivity());

		first.findViewById(R.id.continue_button).performClick();
		// Any RESULT_OK completes startup, even with an empty data intent.
		shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertTrue(completedStartup() && first.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
	}

	@Test public void mainAsksForNotificationsUntilAllowed() throws Exception
	{
		// Confirms the manifest declares the notification permission that MainActivity requests.
		assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.POST_NOTIFICATIONS));
		signedUpUser();
		MainActivity main = launch(MainActivity.class);
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
		// This is the request code MainActivity uses for this request; it must match for the
		// answer to be routed back.
		assertEquals(1233, request.requestCode);
		answer(main, true);
		// Once granted (answer also records the grant on the application), a new MainActivity
		// requests nothing.
		assertNull(shadowOf(launch(MainActivity.class)).getLastRequestedPermission());
	}
}
