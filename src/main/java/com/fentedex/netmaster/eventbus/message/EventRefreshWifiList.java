package com.fentedex.netmaster.eventbus.message;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The latest Wi-Fi scan results.
 */
public class EventRefreshWifiList implements Parcelable {
    public List<ScanResult> scanResults;

    public EventRefreshWifiList(List<ScanResult> scanResults) {
        this.scanResults = scanResults;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.scanResults);
    }

    protected EventRefreshWifiList(Parcel in) {
        this.scanResults = in.createTypedArrayList(ScanResult.CREATOR);
    }

    public static final Creator<EventRefreshWifiList> CREATOR = new Creator<EventRefreshWifiList>() {
        @Override
        public EventRefreshWifiList createFromParcel(Parcel source) {
            return new EventRefreshWifiList(source);
        }

        @Override
        public EventRefreshWifiList[] newArray(int size) {
            return new EventRefreshWifiList[size];
        }
    };
}
