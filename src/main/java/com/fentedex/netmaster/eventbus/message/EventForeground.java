package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether one of the app's screens is in the foreground.
 */
public class EventForeground implements Parcelable {
    public boolean isForeground;

    public EventForeground(boolean isForeground) {
        this.isForeground = isForeground;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isForeground ? (byte) 1 : (byte) 0);
    }

    protected EventForeground(Parcel in) {
        this.isForeground = in.readByte() != 0;
    }

    public static final Creator<EventForeground> CREATOR = new Creator<EventForeground>() {
        @Override
        public EventForeground createFromParcel(Parcel source) {
            return new EventForeground(source);
        }

        @Override
        public EventForeground[] newArray(int size) {
            return new EventForeground[size];
        }
    };
}
