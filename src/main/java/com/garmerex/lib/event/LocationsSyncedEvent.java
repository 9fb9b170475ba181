/*
 * The result of syncing monitored locations: the list, connection info and an untyped extras
 * object. None of these fields has a null check.
 */
package com.garmerex.lib.event;

import com.garmerex.alerts.model.MonitoredLocation;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.callumtaylor.asynchttp.obj.ConnectionInfo;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LocationsSyncedEvent
{
	protected List<MonitoredLocation> locations;
	protected ConnectionInfo connectionInfo;
	protected Object extras;
}
