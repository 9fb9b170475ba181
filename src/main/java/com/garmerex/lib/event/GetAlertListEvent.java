/*
 * The result of fetching a list of alerts, with connection info that may not be null and flags for
 * more pages and active-only filtering.
 */
package com.garmerex.lib.event;

import com.garmerex.alerts.model.Alert;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import net.callumtaylor.asynchttp.obj.ConnectionInfo;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GetAlertListEvent
{
	private List<Alert> alerts;
	private @NonNull ConnectionInfo responseInfo = new ConnectionInfo();

	/**
	 * Both flags are false unless a setter or the all-args constructor sets them.
	 */
	private boolean moreAvailable = false;
	private boolean activeOnly = false;

}
