/*
 * Event message with no data; the type alone is the request for boost data.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

public class EventGetBoostData implements Parcelable {
    public EventGetBoostData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching the Parcel constructor, which reads nothing back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected EventGetBoostData(Parcel in) {
    }

    public static final Creator<EventGetBoostData> CREATOR = new Creator<EventGetBoostData>() {
        @Override
        public EventGetBoostData createFromParcel(Parcel source) {
            return new EventGetBoostData(source);
        }

        @Override
        public EventGetBoostData[] newArray(int size) {
            return new EventGetBoostData[size];
        }
    };
}
