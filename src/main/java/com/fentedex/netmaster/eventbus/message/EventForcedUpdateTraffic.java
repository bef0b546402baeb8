/*
 * Event message with no data; the type alone is the signal to refresh traffic.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

public class EventForcedUpdateTraffic implements Parcelable {
    public EventForcedUpdateTraffic() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, and the Parcel constructor reads nothing, so the two stay in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected EventForcedUpdateTraffic(Parcel in) {
    }

    public static final Creator<EventForcedUpdateTraffic> CREATOR = new Creator<EventForcedUpdateTraffic>() {
        @Override
        public EventForcedUpdateTraffic createFromParcel(Parcel source) {
            return new EventForcedUpdateTraffic(source);
        }

        @Override
        public EventForcedUpdateTraffic[] newArray(int size) {
            return new EventForcedUpdateTraffic[size];
        }
    };
}
