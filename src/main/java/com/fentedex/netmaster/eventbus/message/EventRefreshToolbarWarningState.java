package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tells the notification toolbar which warning flags to recompute.
 */
public class EventRefreshToolbarWarningState implements Parcelable {
    public boolean refreshBoostTime;
    public boolean refreshDevices;
    public boolean refreshDataPlan;

    public EventRefreshToolbarWarningState() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.refreshBoostTime ? (byte) 1 : (byte) 0);
        dest.writeByte(this.refreshDevices ? (byte) 1 : (byte) 0);
        dest.writeByte(this.refreshDataPlan ? (byte) 1 : (byte) 0);
    }

    protected EventRefreshToolbarWarningState(Parcel in) {
        this.refreshBoostTime = in.readByte() != 0;
        this.refreshDevices = in.readByte() != 0;
        this.refreshDataPlan = in.readByte() != 0;
    }

    public static final Creator<EventRefreshToolbarWarningState> CREATOR = new Creator<EventRefreshToolbarWarningState>() {
        @Override
        public EventRefreshToolbarWarningState createFromParcel(Parcel source) {
            return new EventRefreshToolbarWarningState(source);
        }

        @Override
        public EventRefreshToolbarWarningState[] newArray(int size) {
            return new EventRefreshToolbarWarningState[size];
        }
    };
}
