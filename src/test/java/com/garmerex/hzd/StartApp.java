package com.garmerex.hzd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.server.AlertsApiServer;
import com.garmerex.storm.ContentSettings;
import com.nostra13.universalimageloader.core.helper.FlickrServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the API stand-in on a loopback port, points the app at it, launches the manifest's launcher
 * activity under Robolectric with the real MainApplication and follows each activity the app itself starts,
 * printing each screen's view tree and writing it to target/screens/N-Activity.png. Not part of `mvn test`:
 *   mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test public void start() throws Exception
	{
		AlertsApiServer server = new AlertsApiServer();
		AlertSettings.getInstance().setApiUrl(server.getUrl());
		ContentSettings.getInstance().setContentBaseUrl(server.getUrl());
		FlickrServiceHelper.setServiceUrl(server.getUrl() + "photos/");
		Context app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int screen = 1; next != null && screen <= 5; screen++)
		{
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).create().start().postCreate(null).resume();
			Activity activity = controller.get();
			View root = activity.getWindow().getDecorView();
			if (screen > 1)
			{
				controller.visible();
			}
			else
			{
				// the launcher as it first shows, before the main thread hears its requests' answers
				DisplayMetrics size = activity.getResources().getDisplayMetrics();
				root.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
				root.layout(0, 0, size.widthPixels, size.heightPixels);
			}
			System.out.println("Screen " + screen + ": " + cls.getName());
			dump(root, "  ");
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File(dir, screen + "-" + cls.getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("  wrote " + png);
			// requests run off the main thread: let their answers reach it
			for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++)
			{
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() == null)
			{
				System.out.println("Leaves the app: " + next);
				next = null;
			}
		}
		server.stop();
	}

	static void dump(View v, String indent)
	{
		if (v.getVisibility() != View.VISIBLE) return;
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID)
		{
			try
			{
				line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			}
			catch (RuntimeException ignored)
			{
				// an id with no name
			}
		}
		if (v instanceof TextView && ((TextView)v).getText().length() > 0) line.append(" \"").append(((TextView)v).getText()).append('"');
		System.out.println(line);
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) dump(((ViewGroup)v).getChildAt(i), indent + "  ");
		}
	}
}
