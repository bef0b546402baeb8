/*
 * Event message with no data; the type alone asks for the today, week and month figures to be
 * refreshed.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

public class EventRefreshTodayWeekMonthData implements Parcelable {
    public EventRefreshTodayWeekMonthData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, which matches the Parcel constructor, which also reads nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected EventRefreshTodayWeekMonthData(Parcel in) {
    }

    public static final Creator<EventRefreshTodayWeekMonthData> CREATOR = new Creator<EventRefreshTodayWeekMonthData>() {
        @Override
        public EventRefreshTodayWeekMonthData createFromParcel(Parcel source) {
            return new EventRefreshTodayWeekMonthData(source);
        }

        @Override
        public EventRefreshTodayWeekMonthData[] newArray(int size) {
            return new EventRefreshTodayWeekMonthData[size];
        }
    };
}
