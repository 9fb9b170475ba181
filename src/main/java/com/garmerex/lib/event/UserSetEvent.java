/*
 * Event carrying a user and its connection info; Lombok generates accessors plus empty and
 * all-field constructors.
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
public class UserSetEvent
{
	protected User user;
	protected ConnectionInfo connectionInfo;
}
