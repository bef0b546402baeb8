/*
 * A marker event with no fields; its parcel form writes and reads nothing, so an instance is
 * rebuilt from its type alone.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

public class EventEnterVpnActivity implements Parcelable {

    public EventEnterVpnActivity() {

    }


    public static final Parcelable.Creator<EventEnterVpnActivity> CREATOR = new Parcelable.Creator<EventEnterVpnActivity>() {
        @Override
        public EventEnterVpnActivity createFromParcel(Parcel source) {
            return new EventEnterVpnActivity(source);
        }

        @Override
        public EventEnterVpnActivity[] newArray(int size) {
            return new EventEnterVpnActivity[size];
        }
    };

    /**
     * Reads nothing because writeToParcel writes nothing; any field added later must be handled in
     * both.
     */
    protected EventEnterVpnActivity(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
