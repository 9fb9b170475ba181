package com.garmerex.controller.handler;

/**
 * Reads the user's active alerts and posts them as an active-only {@link com.garmerex.lib.event.GetAlertListEvent}
 */
public class ActiveAlertsResponseHandler extends AlertsResponseHandler
{
	public ActiveAlertsResponseHandler()
	{
		super(true);
	}
}
