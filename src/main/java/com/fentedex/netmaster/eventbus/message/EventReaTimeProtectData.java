package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The real-time protection history as a JSON array, answer to EventGetRealTimeProtectHistory.
 */
public class EventReaTimeProtectData implements Parcelable {
    public String historyJson;

    public EventReaTimeProtectData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.historyJson);
    }

    protected EventReaTimeProtectData(Parcel in) {
        this.historyJson = in.readString();
    }

    public static final Creator<EventReaTimeProtectData> CREATOR = new Creator<EventReaTimeProtectData>() {
        @Override
        public EventReaTimeProtectData createFromParcel(Parcel source) {
            return new EventReaTimeProtectData(source);
        }

        @Override
        public EventReaTimeProtectData[] newArray(int size) {
            return new EventReaTimeProtectData[size];
        }
    };
}
