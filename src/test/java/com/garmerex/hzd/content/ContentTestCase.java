package com.garmerex.hzd.content;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmerex.AppTestCase;
import com.garmerex.hzd.CustomStormActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Content pages of the bundle in the running app, on a screen tall enough for every row of a page.
 */
@Config(qualifiers = "h2000dp")
public abstract class ContentTestCase extends AppTestCase
{
	static Activity page(String uri)
	{
		return open(new Intent(RuntimeEnvironment.getApplication(), CustomStormActivity.class).putExtra("stormui.uri", uri));
	}

	static Activity open(Intent intent)
	{
		Activity activity = Robolectric.buildActivity(CustomStormActivity.class, intent).setup().get();
		idle(0);
		return activity;
	}

	/**
	 * @return the text view showing the text, or null
	 */
	static View find(View view, String text)
	{
		if (view instanceof TextView && text.contentEquals(((TextView)view).getText()))
		{
			return view;
		}

		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++)
		{
			View found = find(((ViewGroup)view).getChildAt(i), text);
			if (found != null)
			{
				return found;
			}
		}

		return null;
	}

	/**
	 * Taps the view showing the text, or the row or cell holding it
	 */
	static void tap(Activity activity, String text)
	{
		View view = find(activity.getWindow().getDecorView(), text);
		while (!view.hasOnClickListeners())
		{
			view = (View)view.getParent();
		}

		view.performClick();
		idle(0);
	}

	/**
	 * @return the next activity the app starts, skipping the permission request of MainActivity
	 */
	static Intent started(Activity activity)
	{
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent != null && intent.getAction() != null && intent.getAction().contains("REQUEST_PERMISSIONS") ? started(activity) : intent;
	}

	/**
	 * @return whether an analytics event of this name was sent with all these parameters ("key=value")
	 */
	static boolean sent(String name, String... parameters)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics"))
		{
			boolean all = (item.msg + " ").startsWith(name + " ");
			for (String parameter : parameters)
			{
				all &= (item.msg + " ").contains(" " + parameter + " ");
			}

			if (all)
			{
				return true;
			}
		}

		return false;
	}
}
