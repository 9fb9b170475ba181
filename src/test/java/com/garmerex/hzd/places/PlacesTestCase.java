package com.garmerex.hzd.places;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.AppTestCase;
import com.garmerex.alerts.lib.manager.ApiManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.geojson.Circle;
import com.garmerex.hzd.MainActivity;
import com.garmerex.hzd.R;
import com.garmerex.lib.helper.MonitoredLocationHelper;
import com.garmerex.lib.manager.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import net.callumtaylor.asynchttp.response.GsonResponseHandler;

/**
 * A signed-up user with places, the Places tab of the main screen, and what the API stand-in stored
 */
abstract class PlacesTestCase extends AppTestCase
{
	static MonitoredLocation place(String name, boolean tracked)
	{
		MonitoredLocation place = new MonitoredLocation().setName(name).setRegion(new Circle(-0.1276, 51.5072, 1610f));
		place.getOptions().setTracked(tracked);
		MonitoredLocationHelper.addDefaultSettingsToLocation(place);
		return place;
	}

	/** Signs up with the places, saved on the device and on the server */
	static User userWith(MonitoredLocation... places) throws Exception
	{
		User user = signedUpUser();
		for (MonitoredLocation place : places) user.getLocations().add(place);
		UserManager.getInstance().save();
		AtomicBoolean synced = new AtomicBoolean();
		UserManager.getInstance().addListener(new com.garmerex.alerts.lib.manager.UserManager.SimpleListener()
		{
			@Override public void onUserLocationsSynced(java.util.List<MonitoredLocation> locations)
			{
				UserManager.getInstance().removeListener(this);
				synced.set(true);
			}
		});
		UserManager.getInstance().syncLocations();
		waitFor(synced::get);
		return user;
	}

	/** The user's places as the API stand-in holds them */
	static User stored() throws Exception
	{
		GsonResponseHandler<User> got = new GsonResponseHandler<User>(UserManager.getInstance().getGson(), User.class) {};
		ApiManager.getInstance().getUser(UserManager.getInstance().getUser(), got);
		waitFor(() -> got.getContent() != null);
		return got.getContent();
	}

	static void locationServices(boolean on)
	{
		LocationManager manager = (LocationManager)RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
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

	/** Answers the system's permission dialog the activity opened */
	static void answerPermission(Activity activity, String permission, boolean granted)
	{
		Intent ask = shadowOf(activity).getNextStartedActivity();
		if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
		shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
			.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{granted ? 0 : -1}));
	}

	static View row(MainActivity main, int position)
	{
		androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.recycler_view);
		list.measure(0, 0);
		list.layout(0, 0, 1080, 10000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}
}
