package com.garmerex.model;

import com.garmerex.alerts.model.Alert;

/**
 * Class to indicate an alert instance came from a push notification
 */
public class NotificationAlert extends Alert
{
}
