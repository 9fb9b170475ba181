/*
 * Tests the plan screen. Its five fields are kept across restarts and shared as one text with
 * empty fields left out, and a completion event is sent once the screen closes at a US location.
 * fill writes values into the fields in FIELDS order. closeAt fakes a fix whose geocoded address
 * carries only a country and a postal code, then opens and closes the screen. The completion flag
 * is stored in the default preferences as make_plan_ga_event.
 */
package com.garmerex.hzd.toolkit;

import static com.garmerex.hzd.toolkit.ImSafeTest.locatedAt;
import static com.garmerex.hzd.toolkit.ImSafeTest.shared;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Address;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.garmerex.AppTestCase;
import com.garmerex.hzd.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Locale;

import net.atomcode.bearing.geocoding.GeocodingTask;

/**
 * Job 46: make a plan (its toolkit entry is hidden: started as its activity)
 */
public class MakePlanTest extends AppTestCase
{
	/**
	 * Field ids in the order fill and the assertions use; the last two together make the line
	 * "Out-of-town contact: name (number)".
	 */
	private static final int[] FIELDS = {R.id.outside_home_meeting, R.id.outside_neighbourhood_meeting, R.id.evacuation_point, R.id.out_town_contact_name, R.id.out_town_contact_number};

	private Activity fill(ActivityController<MakePlanActivity> controller, String... values)
	{
		// values must hold at least five strings, or this loop throws an
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 5; i++) ((EditText)controller.get().findViewById(FIELDS[i])).setText(values[i]);
		return controller.get();
	}

	@Test public void planKeptAndShared() throws Exception
	{
		ActivityController<MakePlanActivity> controller = Robolectric.buildActivity(MakePlanActivity.class).setup();
		String[] plan = {"The oak", "School", "Town hall", "Ann", "0123"};
		Activity activity = fill(controller, plan);
		shadowOf(activity).clickMenuItem(R.id.menu_item_share);
		assertEquals("Meeting point outside the home: The oak\nMeeting point in the neighbourhood: School\nEvacuation point: Town hall\n"
			+ "Out-of-town contact: Ann (0123)\n\nMade with the Hazards app.", shared(activity));
		// Destroying the screen saves the fields, and the new instance below must show all five
		// again.
		controller.pause().stop().destroy();

		activity = Robolectric.buildActivity(MakePlanActivity.class).setup().get();
		for (int i = 0; i < 5; i++) assertEquals(plan[i], ((EditText)activity.findViewById(FIELDS[i])).getText().toString());
	}

	@Test public void emptyFieldsAndANumberWithoutANameAreLeftOut() throws Exception
	{
		Activity activity = fill(Robolectric.buildActivity(MakePlanActivity.class).setup(), "", "", "Town hall", "", "0123");
		shadowOf(activity).clickMenuItem(R.id.menu_item_share);
		// The number "0123" without a contact name gives no contact line, and each empty field
		// gives no line at all.
		assertEquals("Evacuation point: Town hall\n\nMade with the Hazards app.", shared(activity));
	}

	private void closeAt(String country, String zip) throws Exception
	{
		locatedAt(40.7, -74);
		Address address = new Address(Locale.US);
		address.setCountryCode(country);
		address.setPostalCode(zip);
		// Replaces locatedAt's empty geocoder result with an address that has only a country code
		// and a postal code.
		shadowOf(GeocodingTask.getGeocoder(RuntimeEnvironment.getApplication())).setFromLocation(Arrays.asList(address));
		// The screen is opened and closed at once; idle(0) then lets the work started by the close
		// finish before the preferences are checked.
		Robolectric.buildActivity(MakePlanActivity.class).setup().pause().stop().destroy();
		idle(0);
	}

	@Test public void completedSentOnceClosedInTheUsWithANumericZip() throws Exception
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		closeAt("GB", "SW1A 2AA");
		// A GB postcode sets nothing, so the key is still absent.
		assertFalse(prefs.contains("make_plan_ga_event"));
		closeAt("US", "10001-1234");
		// A US ZIP of "10001-1234" is accepted even with its "-1234" suffix, so the flag is set
		// and the event is logged.
		assertTrue(prefs.getBoolean("make_plan_ga_event", false));
		assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("makeAPlan action=Completed")));
	}
}
