package com.fentedex.netmaster.eventbus.message;

/**
 * Traffic report request for the traffic monitor.
 */
public class EventTrafficReports {
    public boolean flag;
}
