/*
 * Parcelable creator for EventSpeedStateUpdate, which Android reaches through the CREATOR field.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind EventSpeedStateUpdate.CREATOR. It delegates to the Parcel constructor.
 */
final class EventSpeedStateUpdateCreator implements Parcelable.Creator<EventSpeedStateUpdate> {

    @Override
    public EventSpeedStateUpdate createFromParcel(Parcel source) {
        // Reads the timestamp long first and then the state int, matching the write order.
        return new EventSpeedStateUpdate(source);
    }

    @Override
    public EventSpeedStateUpdate[] newArray(int size) {
        // All slots start null.
        return new EventSpeedStateUpdate[size];
    }
}
