package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks the remote service to boost, answered with EventNormalBoostResult. No payload.
 */
public class EventNormalBoost implements Parcelable {
    public EventNormalBoost() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected EventNormalBoost(Parcel in) {
    }

    public static final Creator<EventNormalBoost> CREATOR = new Creator<EventNormalBoost>() {
        @Override
        public EventNormalBoost createFromParcel(Parcel source) {
            return new EventNormalBoost(source);
        }

        @Override
        public EventNormalBoost[] newArray(int size) {
            return new EventNormalBoost[size];
        }
    };
}
