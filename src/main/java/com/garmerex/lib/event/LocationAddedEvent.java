/*
 * A bus message carrying the monitored location that has just been added.
 */
package com.garmerex.lib.event;

import com.garmerex.alerts.model.MonitoredLocation;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LocationAddedEvent
{
	protected MonitoredLocation location;
}
