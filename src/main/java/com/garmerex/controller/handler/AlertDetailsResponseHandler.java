package com.garmerex.controller.handler;

import com.garmerex.alerts.model.Alert;
import com.garmerex.lib.event.GetAlertDetailsEvent;
import com.garmerex.lib.helper.AlertHelper;
import com.garmerex.lib.helper.BusHelper;

import net.callumtaylor.asynchttp.response.GsonResponseHandler;

/**
 * Reads one alert and posts it on the bus as a {@link GetAlertDetailsEvent}; a failed request posts a null alert
 */
public class AlertDetailsResponseHandler extends GsonResponseHandler<Alert>
{
	public AlertDetailsResponseHandler()
	{
		super(AlertHelper.createAlertDeserialisationBuilder().create(), Alert.class);
	}

	@Override
	public void onFinish()
	{
		Alert alert = getConnectionInfo().responseCode == 200 ? getContent() : null;
		BusHelper.getInstance().post(new GetAlertDetailsEvent(alert, getConnectionInfo()));
	}
}
