package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks the push manager to show the speed boost notification. No payload.
 */
public class EventSpeedBoost implements Parcelable {
    public EventSpeedBoost() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected EventSpeedBoost(Parcel in) {
    }

    public static final Creator<EventSpeedBoost> CREATOR = new Creator<EventSpeedBoost>() {
        @Override
        public EventSpeedBoost createFromParcel(Parcel source) {
            return new EventSpeedBoost(source);
        }

        @Override
        public EventSpeedBoost[] newArray(int size) {
            return new EventSpeedBoost[size];
        }
    };
}
