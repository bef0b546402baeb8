/*
 * Parcelable event message holding a speed state and a timestamp, where writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

public class EventSpeedStateUpdate implements Parcelable {
    public long timestamp;
    public int speedState;

    public EventSpeedStateUpdate(int speedState, long timestamp) {
        this.speedState = speedState;
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The timestamp goes first and the speed state second, which is the order the Parcel
        // constructor reads them back in, so changing only one side would mix up the values.
        dest.writeLong(this.timestamp);
        dest.writeInt(this.speedState);
    }

    protected EventSpeedStateUpdate(Parcel in) {
        this.timestamp = in.readLong();
        this.speedState = in.readInt();
    }

    public static final Creator<EventSpeedStateUpdate> CREATOR = new EventSpeedStateUpdateCreator();
}
