package com.fentedex.netmaster.eventbus.message;

/**
 * The VPN lock is due: TYPE_START when the VPN has just connected, TYPE_CHECK from the periodic
 * check.
 */
public class EventVpnShowLock {
    public static final int TYPE_START = 0;
    public static final int TYPE_CHECK = 1;

    public int type;

    public EventVpnShowLock(int type) {
        this.type = type;
    }
}
