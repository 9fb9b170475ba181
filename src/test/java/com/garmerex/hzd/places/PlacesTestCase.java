package com.garmerex.hzd.places;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.AppTestCase;
import com.garmerex.alerts.lib.manager.ApiManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.geojson.Circle;
import com.garmerex.hzd.MainActivity;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.MonitoredLocationDetailsActivity;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.manager.KryoManager;
import com.garmerex.lib.manager.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import net.callumtaylor.asynchttp.response.GsonResponseHandler;

/** A signed-up user with places, the screens that show them, and what the API stand-in stored */
abstract class PlacesTestCase extends AppTestCase
{
	static final String TIMED_OUT = "The request timed out. Please try again.";

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	static MonitoredLocation place(String name, boolean tracked)
	{
		MonitoredLocation place = new MonitoredLocation().setName(name).setRegion(new Circle(-0.1276, 51.5072, 1610f));
		place.getOptions().setTracked(tracked);
		MonitoredLocationHelper.addDefaultSettingsToLocation(place);
		return place;
	}

	/** Signs up with the places, saved on the device and on the server */
	static void userWith(MonitoredLocation... places) throws Exception
	{
		User user = signedUpUser();
		for (MonitoredLocation place : places) user.getLocations().add(place);
		UserManager.getInstance().save();
		boolean[] synced = {false};
		UserManager.getInstance().addListener(new com.garmerex.alerts.lib.manager.UserManager.SimpleListener()
		{
			@Override public void onUserLocationsSynced(List<MonitoredLocation> locations)
			{
				UserManager.getInstance().removeListener(this);
				synced[0] = true;
			}
		});
		UserManager.getInstance().syncLocations();
		waitFor(() -> synced[0]);
	}

	/** The user's places as the API stand-in holds them */
	static List<MonitoredLocation> stored() throws Exception
	{
		GsonResponseHandler<User> got = new GsonResponseHandler<User>(UserManager.getInstance().getGson(), User.class) {};
		ApiManager.getInstance().getUser(UserManager.getInstance().getUser(), got);
		waitFor(() -> got.getContent() != null);
		return got.getContent().getLocations();
	}

	static void locationServices(boolean on)
	{
		LocationManager manager = (LocationManager)app().getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	/** The main screen, switched to the Places tab through the drawer */
	static MainActivity placesTab()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		answerPermission(main, Manifest.permission.POST_NOTIFICATIONS, false);
		((ViewGroup)main.findViewById(R.id.navigation_container)).getChildAt(1).performClick();
		idle(0);
		return main;
	}

	static ActivityController<MonitoredLocationDetailsActivity> details(MonitoredLocation place)
	{
		Intent intent = new Intent(app(), MonitoredLocationDetailsActivity.class).putExtra("location", KryoManager.getInstance().asBytes(place));
		ActivityController<MonitoredLocationDetailsActivity> details = Robolectric.buildActivity(MonitoredLocationDetailsActivity.class, intent).setup();
		idle(0);
		return details;
	}

	/** Answers the system's permission dialog the activity opened */
	static void answerPermission(Activity activity, String permission, boolean granted)
	{
		Intent ask = shadowOf(activity).getNextStartedActivity();
		if (granted) shadowOf(app()).grantPermissions(permission);
		shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
			.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{granted ? 0 : -1}));
	}

	static View row(MainActivity main, int position)
	{
		RecyclerView list = main.findViewById(R.id.recycler_view);
		list.measure(0, 0);
		list.layout(0, 0, 1080, 10000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The text of a view inside, or "-" when it is hidden */
	static String text(View view, int id)
	{
		return view.findViewById(id).getVisibility() == View.VISIBLE ? ((TextView)view.findViewById(id)).getText().toString() : "-";
	}

	static AlertDialog dialog()
	{
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	/** Long-press a place, Remove, Yes */
	static void remove(MainActivity main, int position)
	{
		row(main, position).performLongClick();
		shadowOf(dialog()).clickOnItem(1);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
