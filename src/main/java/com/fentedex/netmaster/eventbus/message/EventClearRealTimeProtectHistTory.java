package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks the remote service to clear the real-time protection history. No payload.
 */
public class EventClearRealTimeProtectHistTory implements Parcelable {
    public EventClearRealTimeProtectHistTory() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected EventClearRealTimeProtectHistTory(Parcel in) {
    }

    public static final Creator<EventClearRealTimeProtectHistTory> CREATOR = new Creator<EventClearRealTimeProtectHistTory>() {
        @Override
        public EventClearRealTimeProtectHistTory createFromParcel(Parcel source) {
            return new EventClearRealTimeProtectHistTory(source);
        }

        @Override
        public EventClearRealTimeProtectHistTory[] newArray(int size) {
            return new EventClearRealTimeProtectHistTory[size];
        }
    };
}
