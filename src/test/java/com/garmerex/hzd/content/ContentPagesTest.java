/*
 * Checks how content pages are reached and reported: from the main screen's drawer tabs, from
 * links inside pages, from the language switch, and from the mapping of page descriptors to
 * screens. Most tests drive real activities and check logged events with the inherited sent
 * helper. linksReportedByKind and pagesShownByAppScreens call EmergencyEventsHook and
 * AppIntentProvider directly, with no activity. link() parses a JSON link with the view builder's
 * Gson after turning single quotes into double ones, so link literals need no escaping.
 */
package com.garmerex.hzd.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.model.LocationSettingFeed;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.geojson.Point;
import com.garmerex.hzd.CustomStormActivity;
import com.garmerex.hzd.MainActivity;
import com.garmerex.hzd.R;
import com.garmerex.hzd.SettingsActivity;
import com.garmerex.hzd.feed.fragment.AlertFeedFragment;
import com.garmerex.hzd.feed.fragment.MonitoredLocationsFragment;
import com.garmerex.hzd.fragment.CustomStormFragment;
import com.garmerex.hzd.fragment.CustomStormQuizWinFragment;
import com.garmerex.hzd.toolkit.ToolkitActivity;
import com.garmerex.lib.factory.AppIntentProvider;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.hook.EmergencyEventsHook;
import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.fragment.StormTopTabsFragment;
import com.garmerex.storm.ui.model.App;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;
import com.garmerex.storm.ui.model.property.LinkProperty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/**
 * Job 47: the information pages, from the drawer's tabs and the links between pages
 */
public class ContentPagesTest extends ContentTestCase
{
	@Test public void drawerTabShowsPageAndItsLinksOpenPages() throws Exception
	{
		signedUpUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup drawer = main.findViewById(R.id.navigation_container);
		// In this content, the drawer's third child (index 2) is the Information tab.
		drawer.getChildAt(2).performClick();
		// Idling the main looper lets the fragment transaction run before the holder is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof CustomStormFragment);
		assertEquals("Information", main.getTitle().toString());
		assertNotNull(find(main.findViewById(R.id.fragment_holder), "A little preparation makes an emergency easier to get through."));
		assertTrue(sent("screenView", "screen_id=2", "screen_name=Information"));

		tap(main, "How alerts work");
		// An internal link reports the cache URI of its target page.
		assertTrue(sent("visitURL", "internal=true", "url=cache://pages/31296.json"));
		// That link starts a new activity showing page 31296.
		Activity help = open(started(main));
		assertEquals("Help", help.getTitle().toString());
		assertNotNull(find(help.getWindow().getDecorView(), "You get an alert when a hazard is reported for one of your places."));
		assertTrue(sent("screenView", "screen_id=31296", "screen_name=Help"));

		tap(main, "Preparing for emergencies");
		Intent web = started(main);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// An external link leaves the app through an ACTION_VIEW intent that carries the web
		// address.
		assertEquals("https://www.gov.uk/guidance/prepare-for-emergencies", web.getDataString());
		// With N drawer children, index N - 3 is the tab third from the end, which opens the same
		// help page.
		drawer.getChildAt(drawer.getChildCount() - 3).performClick();
		assertEquals("cache://pages/31296.json", started(main).getStringExtra("stormui.uri"));
	}

	/** Turned, the main screen keeps one drawer, and its tabs still open pages */
	@Test public void drawerTabsWorkAfterRecreation() throws Exception
	{
		signedUpUser();
		// recreate rebuilds the activity as rotation would. The navigation view must still hold
		// one child, so the drawer is not added twice.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		assertEquals(1, ((ViewGroup)main.findViewById(R.id.navigation)).getChildCount());
		((ViewGroup)main.findViewById(R.id.navigation_container)).getChildAt(2).performClick();
		idle(0);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof CustomStormFragment);
	}

	/** Content with no tabs: the main screen opens with an empty drawer */
	@Test public void noTabsLeaveTheDrawerEmpty() throws Exception
	{
		signedUpUser();
		// An empty App has no tabs. The finally block reloads the bundle so later tests see the
		// real content.
		UiSettings.getInstance().setApp(new App());
		try
		{
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertEquals(0, ((ViewGroup)main.findViewById(R.id.navigation_container)).getChildCount());
		}
		finally
		{
			UiSettings.getInstance().reload();
		}
	}

	/** Job 57: the information page's language item lists the bundle's languages; picking one reloads the content in it */
	@Test public void languageItemSwitchesTheContentLanguage() throws Exception
	{
		signedUpUser();
		// Local content is updated first, so both language versions are on disk.
		ContentSettings.getInstance().getUpdateManager().checkForUpdatesToLocalContent();
		// Each row holds the item's label in the current language, the language to pick, its ISO
		// 639-2 code, and the Information tab's title in that language. The Welsh row runs first,
		// because the second row's label appears only after the switch.
		for (String[] language : new String[][]{{"Language / Iaith", "Cymraeg", "cym", "Gwybodaeth"}, {"Iaith / Language", "English", "eng", "Information"}})
		{
			Activity information = page("cache://pages/2.json");
			tap(information, language[0]);
			Activity settings = Robolectric.buildActivity(SettingsActivity.class, started(information)).setup().get();
			ListView list = settings.findViewById(android.R.id.list);
			assertEquals(Arrays.asList("Cymraeg", "English"), Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
			// The position is the language's index in the two-item list: 0 for Cymraeg, 1 for
			// English.
			list.performItemClick(null, Arrays.asList("Cymraeg", "English").indexOf(language[1]), 0);
			// Picking a language starts MainActivity again, now in the new language.
			MainActivity main = Robolectric.buildActivity(MainActivity.class, started(settings)).setup().get();
			assertNotNull(find(main.findViewById(R.id.navigation_container), language[3]));
			assertEquals(language[2], AlertSettings.getInstance().getLocale().getISO3Language());
			// a place added now gets the Met Office's alerts in that language
			MonitoredLocation place = new MonitoredLocation().setRegion(new Point(-3.18, 51.48));
			MonitoredLocationHelper.addDefaultSettingsToLocation(place);
			// A new place's setting of type 2 gets the "Met" feed in the chosen language's code.
			assertEquals(new LocationSettingFeed("Met", language[2]), MonitoredLocationHelper.findMonitoredLocationSetting(2, place).getFeeds().get(0));
		}
	}

	@Test public void linksReportedByKind()
	{
		EmergencyEventsHook hook = new EmergencyEventsHook();
		hook.onViewLinkedClicked(null, null, link("{'class':'UriLink','destination':'tel://0800123456'}"));
		hook.onViewLinkedClicked(null, null, link("{'class':'UriLink','id':'rate','destination':'" + EmergencyEventsHook.RATE_APP_URI + "'}"));
		// An external link ending in .MP4 (upper case) is still reported as a local video, under
		// its title.
		hook.onViewLinkedClicked(null, null, link("{'class':'ExternalLink','title':{'content':'Kit'},'destination':'https://v.example/kit.MP4'}"));
		// An internal link to a video site is reported as a non-local video, with its address.
		hook.onViewLinkedClicked(null, null, link("{'class':'InternalLink','destination':'https://youtu.be/abc'}"));
		hook.onViewLinkedClicked(null, null, link("{'class':'SmsLink','recipients':['01','02'],'body':{'content':'Help'}}"));
		hook.onViewLinkedClicked(null, null, link("{'class':'ShareLink','title':{'content':'_APP_TITLE'}}"));
		assertTrue(sent("call", "number=0800123456"));
		assertTrue(sent("rateApp", "page_id=rate"));
		assertTrue(sent("videoPlay", "local=true", "name=Kit"));
		assertTrue(sent("videoPlay", "local=false", "url=https://youtu.be/abc"));
		assertTrue(sent("sms", "recipients=01, 02", "body=Help"));
		// The _APP_TITLE placeholder is reported as page_id=Hazards.
		assertTrue(sent("shareApp", "page_id=Hazards"));

		hook.onViewLinkedClicked(null, null, link("{'class':'ExternalLink','destination':''}"));
		// An external link with an empty destination reports no visitURL event.
		assertFalse(sent("visitURL"));
	}

	@Test public void pagesShownByAppScreens()
	{
		AppIntentProvider provider = new AppIntentProvider();
		// The upper-case scheme and path still map to the alert feed, so this match ignores case.
		assertEquals(AlertFeedFragment.class, provider.provideFragmentIntentForPageDescriptor(new PageDescriptor("APP://native/pages/HUB", "NativePage")).getFragment());
		assertEquals(MonitoredLocationsFragment.class, provider.provideFragmentIntentForPageDescriptor(new PageDescriptor("app://native/pages/locations", null)).getFragment());
		assertEquals(CustomStormQuizWinFragment.class, provider.provideFragmentIntentForPageDescriptor(new PageDescriptor("storm://pages/quiz_win", null)).getFragment());
		// Case matters for quiz_win: the upper-case path falls back to the generic page fragment.
		assertEquals(CustomStormFragment.class, provider.provideFragmentIntentForPageDescriptor(new PageDescriptor("storm://pages/QUIZ_WIN", null)).getFragment());
		assertEquals(StormTopTabsFragment.class, provider.provideFragmentIntentForPageDescriptor(new PageDescriptor("cache://pages/1.json", "TabbedPageCollection")).getFragment());
		// Other pages become fragments that receive their URI in the "stormui.uri" argument.
		assertEquals("cache://pages/2.json", provider.provideFragmentIntentForPageDescriptor(new PageDescriptor("cache://pages/2.json", "ListPage")).getArguments().getString("stormui.uri"));

		Intent language = provider.provideIntentForPageDescriptor(RuntimeEnvironment.getApplication(), new PageDescriptor("app://native/pages/language_switch", null));
		assertEquals(SettingsActivity.class.getName(), language.getComponent().getClassName());
		// The language page opens settings with "switching_language" set to true.
		assertTrue(language.getBooleanExtra("switching_language", false));
		assertEquals(ToolkitActivity.class.getName(), provider.provideIntentForPageDescriptor(RuntimeEnvironment.getApplication(), new PageDescriptor("app://native/pages/toolkit", null)).getComponent().getClassName());
		Intent page = provider.provideIntentForPageDescriptor(RuntimeEnvironment.getApplication(), new PageDescriptor("cache://pages/2.json", "ListPage"));
		assertEquals(CustomStormActivity.class.getName(), page.getComponent().getClassName());
		// As an activity, an ordinary page opens CustomStormActivity with its URI in the
		// "stormui.uri" extra.
		assertEquals("cache://pages/2.json", page.getStringExtra("stormui.uri"));
	}

	private static LinkProperty link(String json)
	{
		return UiSettings.getInstance().getViewBuilder().getGson().fromJson(json.replace('\'', '"'), LinkProperty.class);
	}
}
