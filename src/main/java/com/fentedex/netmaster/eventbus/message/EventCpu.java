package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Total CPU usage in percent, sampled by NetworkSpeedService.
 */
public class EventCpu implements Parcelable {
    public int usage;

    public EventCpu(int usage) {
        this.usage = usage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.usage);
    }

    protected EventCpu(Parcel in) {
        this.usage = in.readInt();
    }

    public static final Creator<EventCpu> CREATOR = new Creator<EventCpu>() {
        @Override
        public EventCpu createFromParcel(Parcel source) {
            return new EventCpu(source);
        }

        @Override
        public EventCpu[] newArray(int size) {
            return new EventCpu[size];
        }
    };
}
