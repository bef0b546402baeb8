package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Today's data use in bytes, posted by the traffic monitor on each pass. The remote service
 * shows the daily data report from it in the evening.
 */
public class EventOneHourMobileTrafficUpdate implements Parcelable {
    public long todayData;

    public EventOneHourMobileTrafficUpdate(long todayData) {
        this.todayData = todayData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.todayData);
    }

    protected EventOneHourMobileTrafficUpdate(Parcel in) {
        this.todayData = in.readLong();
    }

    public static final Creator<EventOneHourMobileTrafficUpdate> CREATOR = new Creator<EventOneHourMobileTrafficUpdate>() {
        @Override
        public EventOneHourMobileTrafficUpdate createFromParcel(Parcel source) {
            return new EventOneHourMobileTrafficUpdate(source);
        }

        @Override
        public EventOneHourMobileTrafficUpdate[] newArray(int size) {
            return new EventOneHourMobileTrafficUpdate[size];
        }
    };
}
