package com.fentedex.netmaster.eventbus.message;

/**
 * Traffic history report request for the traffic monitor.
 */
public class EventTrafficHisReports {
    public Object payload;
}
