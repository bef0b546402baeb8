package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A WIFI_AP_STATE value of the portable hotspot (11 disabled, 13 enabled).
 */
public class EventWifiApStateChanged implements Parcelable {
    public int state;

    public EventWifiApStateChanged(int state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.state);
    }

    protected EventWifiApStateChanged(Parcel in) {
        this.state = in.readInt();
    }

    public static final Creator<EventWifiApStateChanged> CREATOR = new Creator<EventWifiApStateChanged>() {
        @Override
        public EventWifiApStateChanged createFromParcel(Parcel source) {
            return new EventWifiApStateChanged(source);
        }

        @Override
        public EventWifiApStateChanged[] newArray(int size) {
            return new EventWifiApStateChanged[size];
        }
    };
}
