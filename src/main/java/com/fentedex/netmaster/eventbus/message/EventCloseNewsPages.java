package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Closes the news list and detail pages. No payload.
 */
public class EventCloseNewsPages implements Parcelable {
    public EventCloseNewsPages() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected EventCloseNewsPages(Parcel in) {
    }

    public static final Creator<EventCloseNewsPages> CREATOR = new Creator<EventCloseNewsPages>() {
        @Override
        public EventCloseNewsPages createFromParcel(Parcel source) {
            return new EventCloseNewsPages(source);
        }

        @Override
        public EventCloseNewsPages[] newArray(int size) {
            return new EventCloseNewsPages[size];
        }
    };
}
