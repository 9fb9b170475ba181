package com.garmerex.hzd.toolkit;

import static com.garmerex.hzd.toolkit.ImSafeTest.shared;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.garmerex.AppTestCase;
import com.garmerex.hzd.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Job 46: make a plan (its toolkit entry is hidden: started as its activity)
 */
public class MakePlanTest extends AppTestCase
{
	private static final int[] FIELDS = {R.id.outside_home_meeting, R.id.outside_neighbourhood_meeting, R.id.evacuation_point, R.id.out_town_contact_name, R.id.out_town_contact_number};

	@Test public void planKeptAndShared() throws Exception
	{
		ActivityController<MakePlanActivity> controller = Robolectric.buildActivity(MakePlanActivity.class).setup();
		Activity activity = controller.get();
		String[] values = {"The oak", "School", "Town hall", "Ann", "0123"};
		for (int i = 0; i < 5; i++) ((EditText)activity.findViewById(FIELDS[i])).setText(values[i]);
		shadowOf(activity).clickMenuItem(R.id.menu_item_share);
		System.out.println("SHARE [" + shared(activity) + "]");
		controller.pause().stop().destroy();
		System.out.println("PREF " + PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll());
		activity = Robolectric.buildActivity(MakePlanActivity.class).setup().get();
		for (int i = 0; i < 5; i++) assertEquals(values[i], ((EditText)activity.findViewById(FIELDS[i])).getText().toString());
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("FirebaseAnalytics")) System.out.println("LOG " + l.msg);
	}
}
