package com.fentedex.netmaster.database;

/**
 * A device stored for one network (DeviceDatabase.queryDeviceBean). extra is not stored: callers
 * copy it from the live scan data.
 */
public class DeviceBean {
    public String ssid;
    public String mac;
    public String ip;
    public String name;
    public String vendor;
    public int category;
    /**
     * 1 when the user marked the device as known, 0 when not.
     */
    public int knownType;
    public String remark;
    public String extra;
    public long lastSeen;
}
