package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The firewall VPN changed its list of blocked apps. No payload.
 */
public class EventFireWallBlockAppsChange implements Parcelable {
    public EventFireWallBlockAppsChange() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected EventFireWallBlockAppsChange(Parcel in) {
    }

    public static final Creator<EventFireWallBlockAppsChange> CREATOR = new Creator<EventFireWallBlockAppsChange>() {
        @Override
        public EventFireWallBlockAppsChange createFromParcel(Parcel source) {
            return new EventFireWallBlockAppsChange(source);
        }

        @Override
        public EventFireWallBlockAppsChange[] newArray(int size) {
            return new EventFireWallBlockAppsChange[size];
        }
    };
}
