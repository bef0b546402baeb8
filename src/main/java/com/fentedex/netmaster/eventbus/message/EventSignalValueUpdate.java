package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Signal level of the connected Wi-Fi in percent, 0 when disconnected.
 */
public class EventSignalValueUpdate implements Parcelable {
    public int value;

    public EventSignalValueUpdate(int value) {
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

    protected EventSignalValueUpdate(Parcel in) {
        this.value = in.readInt();
    }

    public static final Creator<EventSignalValueUpdate> CREATOR = new Creator<EventSignalValueUpdate>() {
        @Override
        public EventSignalValueUpdate createFromParcel(Parcel source) {
            return new EventSignalValueUpdate(source);
        }

        @Override
        public EventSignalValueUpdate[] newArray(int size) {
            return new EventSignalValueUpdate[size];
        }
    };
}
