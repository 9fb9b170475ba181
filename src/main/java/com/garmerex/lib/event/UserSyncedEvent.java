/*
 * Event carrying a synced user, its connection info and an untyped extras object; Lombok generates
 * accessors plus empty and all-field constructors.
 */
package com.garmerex.lib.event;

import com.garmerex.alerts.model.User;

import net.callumtaylor.asynchttp.obj.ConnectionInfo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserSyncedEvent
{
	protected User user;
	protected ConnectionInfo connectionInfo;

	/** Extra information attached to the event */
	protected Object extras;
}
