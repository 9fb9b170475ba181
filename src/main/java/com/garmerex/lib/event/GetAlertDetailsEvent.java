/*
 * The result of fetching one alert: the alert plus its connection info. The generated setter and
 * all-args constructor reject a null ConnectionInfo.
 */
package com.garmerex.lib.event;

import com.garmerex.alerts.model.Alert;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import net.callumtaylor.asynchttp.obj.ConnectionInfo;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GetAlertDetailsEvent
{
	private Alert alert;
	/**
	 * The no-args constructor keeps this fresh instance.
	 */
	private @NonNull ConnectionInfo responseInfo = new ConnectionInfo();
}
