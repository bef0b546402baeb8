package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks the device scanner for a new scan; value is the scan type (37 is the devices screen).
 */
public class EventDeviceRefresh implements Parcelable {
    public int value;

    public EventDeviceRefresh(int value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.value);
    }

    protected EventDeviceRefresh(Parcel in) {
        this.value = in.readInt();
    }

    public static final Creator<EventDeviceRefresh> CREATOR = new Creator<EventDeviceRefresh>() {
        @Override
        public EventDeviceRefresh createFromParcel(Parcel source) {
            return new EventDeviceRefresh(source);
        }

        @Override
        public EventDeviceRefresh[] newArray(int size) {
            return new EventDeviceRefresh[size];
        }
    };
}
