/*
 * Event object holding a single monitored location, with Lombok-generated accessors and
 * constructor.
 */
package com.garmerex.lib.event;

import com.garmerex.alerts.model.MonitoredLocation;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class MonitoredLocationChangedEvent
{
	private MonitoredLocation monitoredLocation;
}
