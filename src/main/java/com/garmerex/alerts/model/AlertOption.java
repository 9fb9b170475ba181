/*
 * Lombok data holder for the per-alert options. Pinned defaults to false.
 */
package com.garmerex.alerts.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class AlertOption
{
    protected boolean pinned = false;
}
