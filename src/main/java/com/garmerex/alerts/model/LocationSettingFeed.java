/*
 * Lombok data holder for a pair of code and language strings, with chained setters.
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
public class LocationSettingFeed
{
    protected String code;
    protected String language;
}
