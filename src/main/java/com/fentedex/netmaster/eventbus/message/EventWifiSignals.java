package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Signal of the connected Wi-Fi: level in percent and strength as the raw RSSI.
 */
public class EventWifiSignals implements Parcelable {
    public int level;
    public int strength;

    public EventWifiSignals(int level, int strength) {
        this.level = level;
        this.strength = strength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.level);
        dest.writeInt(this.strength);
    }

    protected EventWifiSignals(Parcel in) {
        this.level = in.readInt();
        this.strength = in.readInt();
    }

    public static final Creator<EventWifiSignals> CREATOR = new Creator<EventWifiSignals>() {
        @Override
        public EventWifiSignals createFromParcel(Parcel source) {
            return new EventWifiSignals(source);
        }

        @Override
        public EventWifiSignals[] newArray(int size) {
            return new EventWifiSignals[size];
        }
    };
}
