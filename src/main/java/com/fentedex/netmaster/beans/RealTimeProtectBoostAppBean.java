package com.fentedex.netmaster.beans;

/**
 * An app that real-time protection caught downloading fast, with its highest speed seen
 * (bytes per second).
 */
public class RealTimeProtectBoostAppBean {

    private final String packageName;
    private String appName;
    private long downSpeedLong;
    private boolean ignore;

    public RealTimeProtectBoostAppBean(String packageName, long downSpeedLong) {
        this.packageName = packageName;
        this.downSpeedLong = downSpeedLong;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getDownSpeedLong() {
        return downSpeedLong;
    }

    public void setDownSpeedLong(long downSpeedLong) {
        this.downSpeedLong = downSpeedLong;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }
}
