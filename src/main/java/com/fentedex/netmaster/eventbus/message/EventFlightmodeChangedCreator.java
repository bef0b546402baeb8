/*
 * Parcelable creator for EventFlightmodeChanged, which Android reaches through the CREATOR field.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind EventFlightmodeChanged.CREATOR. It delegates to the Parcel constructor.
 */
final class EventFlightmodeChangedCreator implements Parcelable.Creator<EventFlightmodeChanged> {
    @Override
    public EventFlightmodeChanged createFromParcel(Parcel source) {
        // The constructor reads one byte, and any nonzero value becomes true.
        return new EventFlightmodeChanged(source);
    }

    @Override
    public EventFlightmodeChanged[] newArray(int size) {
        // All slots start null.
        return new EventFlightmodeChanged[size];
    }
}
