package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unread spy-protection records of a network after a device scan: new devices and black-listed
 * devices seen again.
 */
public class EventScanWifiDeviceUpdateNew implements Parcelable {
    public int newDeviceCount;
    public int blackDeviceCount;
    public int unknownDeviceCount;
    public String ssid;

    public EventScanWifiDeviceUpdateNew(int newDeviceCount, int blackDeviceCount, int unknownDeviceCount, String ssid) {
        this.newDeviceCount = newDeviceCount;
        this.blackDeviceCount = blackDeviceCount;
        this.unknownDeviceCount = unknownDeviceCount;
        this.ssid = ssid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.newDeviceCount);
        dest.writeInt(this.blackDeviceCount);
        dest.writeInt(this.unknownDeviceCount);
        dest.writeString(this.ssid);
    }

    protected EventScanWifiDeviceUpdateNew(Parcel in) {
        this.newDeviceCount = in.readInt();
        this.blackDeviceCount = in.readInt();
        this.unknownDeviceCount = in.readInt();
        this.ssid = in.readString();
    }

    public static final Creator<EventScanWifiDeviceUpdateNew> CREATOR = new Creator<EventScanWifiDeviceUpdateNew>() {
        @Override
        public EventScanWifiDeviceUpdateNew createFromParcel(Parcel source) {
            return new EventScanWifiDeviceUpdateNew(source);
        }

        @Override
        public EventScanWifiDeviceUpdateNew[] newArray(int size) {
            return new EventScanWifiDeviceUpdateNew[size];
        }
    };
}
