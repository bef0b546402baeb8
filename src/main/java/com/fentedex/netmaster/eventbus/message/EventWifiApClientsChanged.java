package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Number of clients on the portable hotspot.
 */
public class EventWifiApClientsChanged implements Parcelable {
    public int clientCount;

    public EventWifiApClientsChanged(int clientCount) {
        this.clientCount = clientCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.clientCount);
    }

    protected EventWifiApClientsChanged(Parcel in) {
        this.clientCount = in.readInt();
    }

    public static final Creator<EventWifiApClientsChanged> CREATOR = new Creator<EventWifiApClientsChanged>() {
        @Override
        public EventWifiApClientsChanged createFromParcel(Parcel source) {
            return new EventWifiApClientsChanged(source);
        }

        @Override
        public EventWifiApClientsChanged[] newArray(int size) {
            return new EventWifiApClientsChanged[size];
        }
    };
}
