package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Network protection was switched on or off.
 */
public class EventNetworkProtectingChanged implements Parcelable {
    public boolean enabled;

    public EventNetworkProtectingChanged(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    protected EventNetworkProtectingChanged(Parcel in) {
        this.enabled = in.readByte() != 0;
    }

    public static final Creator<EventNetworkProtectingChanged> CREATOR = new Creator<EventNetworkProtectingChanged>() {
        @Override
        public EventNetworkProtectingChanged createFromParcel(Parcel source) {
            return new EventNetworkProtectingChanged(source);
        }

        @Override
        public EventNetworkProtectingChanged[] newArray(int size) {
            return new EventNetworkProtectingChanged[size];
        }
    };
}
