/*
 * Drives the bundled quiz through the running app: opening it from a badge tile on the main
 * screen, answering options by their text, and checking where the win and lose pages lead. Each
 * step taps by visible text with tap(), follows the next started intent with started() and builds
 * it with open(), and checks analytics with sent(). The rating prompt is tested on win pages
 * opened directly, with the counter and the decline flag set in default shared preferences. The
 * last test builds the badge tile and showcase view holders by hand from JSON models, parsed with
 * the same Gson the view builder uses.
 */
package com.garmerex.hzd.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.PreferenceManager;

import com.garmerex.hzd.CustomStormActivity;
import com.garmerex.hzd.MainActivity;
import com.garmerex.hzd.QuizShareActivity;
import com.garmerex.hzd.R;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.list.collection.QuizCollectionItem;
import com.garmerex.storm.ui.view.holder.ViewHolder;
import com.garmerex.view.QuizBadgeShowcaseItem;
import com.garmerex.view.holder.CustomQuizCollectionItemViewHolder;
import com.garmerex.view.holder.QuizBadgeShowcaseItemViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 49-52: the quiz of the bundle (cache://pages/4.json), its win and lose pages and its badge tiles
 */
public class QuizTest extends ContentTestCase
{
	/**
	 * The win page, retake and share flows all carry this URI back as their "stormui.uri" or
	 * "quiz_page" extra.
	 */
	private static final String QUIZ = "cache://pages/4.json";

	@Test public void quizFromBadgeTileWonEarnsBadge() throws Exception
	{
		signedUpUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup)main.findViewById(R.id.navigation_container)).getChildAt(3).performClick();
		// The fourth navigation item (index 3) shows the badge tiles; idling lets them load before
		// the icon is read.
		idle(0);
		// The badge is not yet earned, so its icon is dimmed to 0.3.
		assertEquals(0.3f, badgeIcon(main).getAlpha(), 0);
		tap(main, "Be Prepared");
		// The tile starts the quiz page; building it with open() is what logs testStart.
		Activity quiz = open(started(main));
		assertTrue(sent("testStart", "id=4", "name=Be Prepared quiz"));

		// All four choices are right, so checking leads to the win page, which marks the badge
		// earned and sends earnBadge with one of one.
		Activity win = open(answer(quiz, "Move valuables and people upstairs", "A torch with spare batteries", "Bottled water", "Between 11am and 3pm"));
		assertTrue(sent("testWin", "id=4"));
		assertNotNull(find(win.getWindow().getDecorView(), "Well done! You have earned the badge"));
		assertTrue(BadgeManager.getInstance().getBadgeById("prepared").hasAchieved(win));
		assertTrue(sent("earnBadge", "id=prepared", "name=Be Prepared", "earnt=1", "total=1"));
		// This first win shows no alert dialog, so no rating prompt appears alongside the badge.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Idling lets the main screen refresh, after which the earned badge's icon is at full
		// alpha.
		idle(0);
		assertEquals(1f, badgeIcon(main).getAlpha(), 0);
	}

	@Test public void thirdWinOnlyAsksForRating()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// With the stored count at 1, the first win page opened shows no prompt and the second one
		// does.
		preferences.edit().putInt("rate_counter", 1).apply();
		winPage();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Activity third = winPage();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate Hazard Alerts", shadowOf(rate).getTitle().toString());
		// Accepting opens the store listing for the app's own package.
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("market://details?id=" + third.getPackageName(), started(third).getDataString());
		winPage();
		// After accepting, a further win raises no new dialog, so the latest dialog is still the
		// accepted one.
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());

		// Setting the count to 2 makes the very next win prompt again; declining it stores
		// dont_rate as true.
		preferences.edit().putInt("rate_counter", 2).apply();
		winPage();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(preferences.getBoolean("dont_rate", false));
		AlertDialog declined = ShadowAlertDialog.getLatestAlertDialog();
		// Even with the count put back to 2, the stored dont_rate flag stops any new prompt.
		preferences.edit().putInt("rate_counter", 2).apply();
		winPage();
		assertSame(declined, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test public void lostQuizShowsAnswersAndRetakes()
	{
		Activity quiz = page(QUIZ);
		// The kit question takes two choices, so four taps answer three questions; with one right
		// and two wrong the lose page opens and the quiz page finishes itself.
		Activity lose = open(answer(quiz, "Move valuables and people upstairs", "A torch with spare batteries", "A scented candle", "Early morning"));
		assertTrue(quiz.isFinishing());
		assertTrue(sent("testLose", "id=4", "correct=1", "incorrect=2"));
		// The lose page lists each wrongly answered question after a cross mark.
		assertNotNull(find(lose.getWindow().getDecorView(), "\u2717 Wrong: Which two belong in an emergency kit?"));

		// Try again restarts the same quiz URI and finishes the lose page.
		tap(lose, "Try again");
		assertTrue(sent("testReattempt", "id=4", "name=Be Prepared quiz"));
		assertEquals(QUIZ, started(lose).getStringExtra("stormui.uri"));
		assertTrue(lose.isFinishing());
	}

	@Test public void earnedBadgeTileSharesBadge() throws Exception
	{
		signedUpUser();
		// The badge is marked achieved before the main screen is built, so its tile shares the
		// badge instead of opening the quiz.
		BadgeManager.getInstance().getBadgeById("prepared").setAchieved(RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup)main.findViewById(R.id.navigation_container)).getChildAt(3).performClick();
		idle(0);
		tap(main, "Be Prepared");
		Intent share = started(main);
		assertEquals(QuizShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("prepared", share.getStringExtra("badge_id"));
		assertEquals(QUIZ, share.getStringExtra("quiz_page"));

		Activity sharing = Robolectric.buildActivity(QuizShareActivity.class, share).setup().get();
		// Once set up, QuizShareActivity starts a chooser whose wrapped intent carries the share
		// text, and logs badgeShare.
		Intent chooser = started(sharing);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("I earned the Be Prepared badge in the Be Prepared quiz!", ((Intent)chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(sent("badgeShare", "id=prepared", "name=Be Prepared", "from=Android"));
	}

	@Test public void badgeTilesOfOtherPagesDoNothingAndShowcaseSkipsThem()
	{
		// A bare activity hosts the view holders, and started(host) reads the intents they start
		// from it.
		Activity host = Robolectric.buildActivity(Activity.class).create().get();
		FrameLayout parent = new FrameLayout(host);
		ViewHolder tile = new CustomQuizCollectionItemViewHolder.Factory().createViewHolder(parent);
		// Neither linked page is the quiz page, so clicking the tile after either model starts
		// nothing.
		tile.populateView(model("{'class':'CustomQuizCollectionItem','badgeId':'prepared','quiz':{'class':'InternalLink','destination':'cache://pages/2.json'}}", QuizCollectionItem.class));
		tile.itemView.performClick();
		tile.populateView(model("{'class':'CustomQuizCollectionItem','badgeId':'prepared','quiz':{'class':'InternalLink','destination':'cache://pages/9.json'}}", QuizCollectionItem.class));
		tile.itemView.performClick();
		assertNull(started(host));

		ViewHolder showcase = new QuizBadgeShowcaseItemViewHolder.Factory().createViewHolder(parent);
		// Of the three quiz URIs only QUIZ yields a cell, so the showcase holds one cell and
		// clicking it opens the quiz.
		showcase.populateView(model("{'class':'QuizBadgeShowcase','quizzes':['cache://pages/2.json','" + QUIZ + "','cache://pages/9.json']}", QuizBadgeShowcaseItem.class));
		// The showcase's cells sit in the first child of its item view.
		ViewGroup cells = (ViewGroup)((ViewGroup)showcase.itemView).getChildAt(0);
		assertEquals(1, cells.getChildCount());
		cells.getChildAt(0).performClick();
		assertEquals(QUIZ, started(host).getStringExtra("stormui.uri"));
	}

	/**
	 * Chooses the options and checks the answers
	 *
	 * @return the page the quiz opens: its win or lose page
	 */
	private static Intent answer(Activity quiz, String... options)
	{
		for (String option : options)
		{
			// Each option is tapped in order; tap() climbs to the clickable row that holds the
			// text.
			tap(quiz, option);
		}

		// Checking starts the win or lose page, returned unbuilt so the caller chooses when to
		// open it.
		tap(quiz, "Check answers");
		return started(quiz);
	}

	private static Activity winPage()
	{
		// Opens the win page directly with the quiz as "quiz_page", for tests about what a win
		// does without playing the quiz.
		return open(new Intent(RuntimeEnvironment.getApplication(), CustomStormActivity.class).putExtra("stormui.uri", "storm://pages/quiz_win").putExtra("quiz_page", QUIZ));
	}

	private static View badgeIcon(Activity main)
	{
		// The search stays inside the fragment holder, so the label found is the tile's; the icon
		// is taken from its parent.
		return ((View)find(main.findViewById(R.id.fragment_holder), "Be Prepared").getParent()).findViewById(R.id.icon);
	}

	private static <T> T model(String json, Class<T> type)
	{
		// The JSON is written with single quotes; swapping them for double quotes makes it valid
		// before Gson parses it into the model type.
		return UiSettings.getInstance().getViewBuilder().getGson().fromJson(json.replace('\'', '"'), type);
	}
}
