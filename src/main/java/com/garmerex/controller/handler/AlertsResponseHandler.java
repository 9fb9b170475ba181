package com.garmerex.controller.handler;

import com.garmerex.alerts.lib.manager.ApiManager;
import com.garmerex.alerts.model.Alert;
import com.garmerex.lib.event.GetAlertListEvent;
import com.garmerex.lib.helper.AlertHelper;
import com.garmerex.lib.helper.BusHelper;
import com.google.gson.reflect.TypeToken;

import net.callumtaylor.asynchttp.response.GsonResponseHandler;

import java.util.List;

/**
 * Reads a page of the user's alerts and posts it on the bus as a {@link GetAlertListEvent}. A full page means more
 * pages may follow; a failed request posts a null list. The active alerts come in one request, with no more pages.
 */
public class AlertsResponseHandler extends GsonResponseHandler<List<Alert>>
{
	private final boolean activeOnly;

	public AlertsResponseHandler()
	{
		this(false);
	}

	protected AlertsResponseHandler(boolean activeOnly)
	{
		super(AlertHelper.createAlertDeserialisationBuilder().create(), new TypeToken<List<Alert>>(){}.getType());
		this.activeOnly = activeOnly;
	}

	@Override
	public void onFinish()
	{
		List<Alert> alerts = getConnectionInfo().responseCode == 200 ? getContent() : null;
		boolean moreAvailable = !activeOnly && alerts != null && alerts.size() >= ApiManager.PAGE_COUNT;
		BusHelper.getInstance().post(new GetAlertListEvent(alerts, getConnectionInfo(), moreAvailable, activeOnly));
	}
}
