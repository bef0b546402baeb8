/*
 * Event message with no data; the type alone signals that the list must be fully refreshed next
 * time.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

public class EventNextTimeForceRefreshList implements Parcelable {
    public EventNextTimeForceRefreshList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so the Parcel constructor must read nothing as well.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected EventNextTimeForceRefreshList(Parcel in) {
    }

    public static final Creator<EventNextTimeForceRefreshList> CREATOR = new Creator<EventNextTimeForceRefreshList>() {
        @Override
        public EventNextTimeForceRefreshList createFromParcel(Parcel source) {
            return new EventNextTimeForceRefreshList(source);
        }

        @Override
        public EventNextTimeForceRefreshList[] newArray(int size) {
            return new EventNextTimeForceRefreshList[size];
        }
    };
}
