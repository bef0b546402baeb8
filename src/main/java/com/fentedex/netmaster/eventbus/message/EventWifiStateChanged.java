/*
 * Parcelable event message wrapping a WifiManager Wi-Fi state code, with helpers that classify
 * that code.
 */
package com.fentedex.netmaster.eventbus.message;

import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.Parcelable;

public class EventWifiStateChanged implements Parcelable {

    public int state;

    public EventWifiStateChanged(int state) {
        this.state = state;
    }

    /**
     * Returns true for both enabling and enabled, and false for disabling, disabled and unknown.
     */
    public boolean isEnable() {
        return state == WifiManager.WIFI_STATE_ENABLING || state == WifiManager.WIFI_STATE_ENABLED;
    }

    /**
     * These compare Wi-Fi radio state codes: wifiConnecting is true only while enabling, and
     * wifiConnected is true only once enabled.
     */
    public boolean wifiConnecting() {
        return state == WifiManager.WIFI_STATE_ENABLING;
    }

    public boolean wifiConnected() {
        return state == WifiManager.WIFI_STATE_ENABLED;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.state);
    }

    protected EventWifiStateChanged(Parcel in) {
        this.state = in.readInt();
    }

    public static final Creator<EventWifiStateChanged> CREATOR = new EventWifiStateChangedCreator();
}
