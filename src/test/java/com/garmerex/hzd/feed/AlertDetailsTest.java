package com.garmerex.hzd.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.model.Alert;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.server.AlertsApiServer;
import com.garmerex.hzd.MainActivity;
import com.garmerex.hzd.R;
import com.garmerex.hzd.location.MapDetailActivity;
import com.garmerex.hzd.location.MonitoredLocationDetailsActivity;
import com.garmerex.lib.manager.KryoManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 31-38: an alert's details, opened from the hub, and what can be done from them
 */
public class AlertDetailsTest extends AlertsTestCase
{
	private Activity details;

	/** Taps the york alert in the hub and opens the details it asks for, loaded from the API */
	private Intent openFromHub() throws Exception
	{
		MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> feed(hub).getItemCount() == 1);
		((RecyclerView)hub.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent intent = shadowOf(hub).getNextStartedActivity();
		details = Robolectric.buildActivity(AlertDetailsActivity.class, intent).setup().get();
		waitFor(() -> shown(details, R.id.alert_container));
		return intent;
	}

	private String text(int id)
	{
		return ((TextView)details.findViewById(id)).getText().toString();
	}

	@Test public void alertFromHubShowsItsDetails() throws Exception
	{
		place("york", -1.08, 53.96);
		Intent intent = openFromHub();
		assertEquals("y1", KryoManager.getInstance().fromBytes(intent.getByteArrayExtra("alert"), Alert.class).getId());
		System.out.println("DBG " + text(R.id.alert_type) + "|" + text(R.id.location) + "|" + text(R.id.time) + "|" + text(R.id.severity) + "|" + text(R.id.agency) + "|" + text(R.id.feed_text) + "|" + text(R.id.effective) + "|" + text(R.id.expiry) + "|" + text(R.id.description) + "|" + text(R.id.setting_description));
		System.out.println("DBG " + details.findViewById(R.id.storm_content_container).isShown() + " " + details.findViewById(R.id.issued_container).isShown() + " " + details.findViewById(R.id.affected_location_container).isShown());
	}

	@Test public void failedLoadShowsErrorUntilReload() throws Exception
	{
		server.stop();
		details = Robolectric.buildActivity(AlertDetailsActivity.class, new Intent().putExtra("alert_id", "y1")).setup().get();
		waitFor(() -> shown(details, R.id.error_container));
		server = new AlertsApiServer();
		AlertSettings.getInstance().setApiUrl(server.getUrl());
		details.findViewById(R.id.reload_button).performClick();
		waitFor(() -> shown(details, R.id.alert_container));
		assertEquals("Severe weather", text(R.id.alert_type));

		Activity none = Robolectric.buildActivity(AlertDetailsActivity.class).setup().get();
		assertTrue(none.isFinishing());
		System.out.println("DBG " + ShadowToast.getTextOfLatestToast());
	}

	@Test public void detailsActions() throws Exception
	{
		MonitoredLocation york = place("york", -1.08, 53.96);
		openFromHub();
		details.findViewById(R.id.toggle_description).performClick();
		System.out.println("DBG " + ((TextView)details.findViewById(R.id.description)).getMaxLines() + " " + details.findViewById(R.id.effective).isShown() + " " + text(R.id.toggle_description));

		details.findViewById(R.id.issued_container).performClick();
		System.out.println("DBG " + shadowOf(details).getNextStartedActivity());

		shadowOf(details).clickMenuItem(R.id.menu_item_share);
		Intent chooser = shadowOf(details).getNextStartedActivity();
		System.out.println("DBG " + chooser + " " + ((Intent)chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		details.findViewById(R.id.map_container).performClick();
		Intent map = shadowOf(details).getNextStartedActivity();
		System.out.println("DBG " + map + " " + map.getStringExtra("extra_class"));

		details.findViewById(R.id.edit_location).performClick();
		Intent edit = shadowOf(details).getNextStartedActivity();
		System.out.println("DBG " + edit + " " + KryoManager.getInstance().fromBytes(edit.getByteArrayExtra("location"), MonitoredLocation.class).getIdentifier());

		details.findViewById(R.id.alert_help).performClick();
		System.out.println("DBG " + shadowOf(details).getNextStartedActivity());
		Robolectric.buildActivity(MapDetailActivity.class, map).setup();
	}
}
