/*
 * Exercises partner apps reached from bundled content: an AppLink row that asks before leaving and
 * then opens either the store listing or the installed app, and app tiles whose icons are dimmed
 * unless their app is installed. Each test opens a content page with page(), taps rows by their
 * visible text with tap(), and reads what the page launched with started(), which skips permission
 * requests. install() registers a package with a launcher activity in the shadow package manager,
 * so the same page then behaves as if that app were on the device. Analytics are checked in the
 * FirebaseAnalytics log through sent().
 */
package com.garmerex.hzd.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.garmerex.hzd.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 48: partner apps from content, the AppLink row and the app tiles of the information page
 */
public class PartnerAppsTest extends ContentTestCase
{
	/**
	 * tap() climbs from the text view that shows this text to the first ancestor with a click
	 * listener, so this text reaches the AppLink row itself.
	 */
	private static final String FIRST_AID_LINK = "Learn first aid with the First Aid app";

	@Test public void appLinkAsksThenOpensStoreOrTheInstalledApp()
	{
		Activity page = page("cache://pages/2.json");
		tap(page, FIRST_AID_LINK);
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("You are now leaving the app, continue?", ((android.widget.TextView)dialog.findViewById(android.R.id.message)).getText().toString());
		// Choosing the negative button must start nothing, so started() is null here and the queue
		// of started intents is empty before the next tap.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertNull(started(page));

		// Each tap opens a new dialog, and getLatestDialog returns that newest one.
		tap(page, FIRST_AID_LINK);
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		// With no package installed, the link falls back to the store URI for the package, and the
		// event records installed=false.
		assertEquals("market://details?id=com.garmerex.rca", started(page).getDataString());
		assertTrue(sent("appLink", "name=first_aid", "installed=false"));

		// Once installed, the same link starts the app itself and passes the page URI as the
		// "stormui.uri" extra.
		install("com.garmerex.rca");
		tap(page, FIRST_AID_LINK);
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent app = started(page);
		assertEquals("com.garmerex.rca", app.getComponent().getPackageName());
		assertEquals("cache://pages/1.json", app.getStringExtra("stormui.uri"));
		assertTrue(sent("appLink", "name=first_aid", "installed=true"));
	}

	@Test public void appTilesDimmedUnlessInstalledAndOpenAppOrStore()
	{
		// Only the first-aid package is installed, so its tile is at full alpha and the blood tile
		// at half.
		install("com.garmerex.rca");
		// With checkActivities(true), Robolectric refuses intents that no registered activity
		// resolves, so tapping the blood tile starts nothing and the app shows its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity page = page("cache://pages/2.json");
		assertEquals(1f, icon(page, "First Aid").getAlpha(), 0);
		assertEquals(0.5f, icon(page, "Blood").getAlpha(), 0);

		tap(page, "First Aid");
		assertEquals(new ComponentName("com.garmerex.rca", "com.garmerex.rca.activity.BootActivity"), started(page).getComponent());
		tap(page, "Blood");
		assertNull(started(page));
		assertEquals("Could not launch application", ShadowToast.getTextOfLatestToast());

		// Registering a handler for the store URI lets the next tap on the blood tile resolve, so
		// the store intent is started instead of the toast.
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garmerex.blood"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.store";
		info.activityInfo.name = "com.store.Details";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, info);
		tap(page, "Blood");
		assertEquals(store.getData(), started(page).getData());
	}

	private static View icon(Activity page, String name)
	{
		// The icon is looked up from the label's direct parent, so the label and icon must share
		// that parent.
		return ((View)find(page.getWindow().getDecorView(), name).getParent()).findViewById(R.id.icon);
	}

	/**
	 * Installs an app whose launcher activity is the package's .activity.BootActivity
	 */
	private static void install(String packageName)
	{
		PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
		// The launcher component name is built from the package, which is the component the tile
		// test expects to be started.
		ComponentName boot = new ComponentName(packageName, packageName + ".activity.BootActivity");
		shadowOf(manager).addActivityIfNotPresent(boot);
		// A MAIN filter with the LAUNCHER category makes the package's launch intent resolve to
		// this activity.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(manager).addIntentFilterForActivity(boot, launcher);
	}
}
