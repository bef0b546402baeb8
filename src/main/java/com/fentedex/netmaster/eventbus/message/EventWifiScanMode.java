package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Switches the remote service between frequent Wi-Fi scans (while the Wi-Fi list is shown) and
 * the normal rate.
 */
public class EventWifiScanMode implements Parcelable {
    private boolean highFrequencyScanWifi;

    public EventWifiScanMode(boolean highFrequencyScanWifi) {
        this.highFrequencyScanWifi = highFrequencyScanWifi;
    }

    public boolean isHighFrequencyScanWifi() {
        return highFrequencyScanWifi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.highFrequencyScanWifi ? (byte) 1 : (byte) 0);
    }

    protected EventWifiScanMode(Parcel in) {
        this.highFrequencyScanWifi = in.readByte() != 0;
    }

    public static final Creator<EventWifiScanMode> CREATOR = new Creator<EventWifiScanMode>() {
        @Override
        public EventWifiScanMode createFromParcel(Parcel source) {
            return new EventWifiScanMode(source);
        }

        @Override
        public EventWifiScanMode[] newArray(int size) {
            return new EventWifiScanMode[size];
        }
    };
}
