package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks the remote service for the real-time protection history, answered with
 * EventReaTimeProtectData.
 */
public class EventGetRealTimeProtectHistory implements Parcelable {
    public EventGetRealTimeProtectHistory() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected EventGetRealTimeProtectHistory(Parcel in) {
    }

    public static final Creator<EventGetRealTimeProtectHistory> CREATOR = new Creator<EventGetRealTimeProtectHistory>() {
        @Override
        public EventGetRealTimeProtectHistory createFromParcel(Parcel source) {
            return new EventGetRealTimeProtectHistory(source);
        }

        @Override
        public EventGetRealTimeProtectHistory[] newArray(int size) {
            return new EventGetRealTimeProtectHistory[size];
        }
    };
}
