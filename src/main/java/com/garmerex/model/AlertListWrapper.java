/*
 * Holds one page of alerts with its paging state: the page number (1 by default), whether more
 * alerts are available (false by default) and a timestamp that stays null until it is set.
 */
package com.garmerex.model;

import com.garmerex.alerts.model.Alert;

import java.util.ArrayList;

public class AlertListWrapper
{
    /**
     * Null until setAlerts is called; the setter keeps the caller's list itself.
     */
    public ArrayList <Alert> alerts;
    public boolean moreAvailable = false;
    public Long    timestamp = null;
    public int     page = 1;

    public void setAlerts(ArrayList<Alert> alerts) {
        this.alerts = alerts;
    }

    public void setMoreAvailable(boolean moreAvailable) {
        this.moreAvailable = moreAvailable;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTimestamp(Long timestamp)
    {
        this.timestamp = timestamp;
    }

    public boolean isMoreAvailable() { return moreAvailable; }
    public Long getTimestamp() { return timestamp; }
    public int getPage() { return page; }
    public ArrayList<Alert> getAlerts() { return alerts; }
}
