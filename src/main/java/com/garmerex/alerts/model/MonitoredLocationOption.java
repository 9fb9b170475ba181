/*
 * Per-location options, where tracked stays false unless set through the setter or the
 * constructor.
 */
package com.garmerex.alerts.model;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data @Accessors(chain = true) @NoArgsConstructor
public class MonitoredLocationOption {

    protected boolean tracked = false;

    public MonitoredLocationOption(boolean tracked) {
        this.tracked = tracked;
    }
}
