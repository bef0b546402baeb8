/*
 * Parcelable creator for EventWifiStateChanged, which Android reaches through the CREATOR field.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind EventWifiStateChanged.CREATOR. It delegates to the Parcel constructor.
 */
final class EventWifiStateChangedCreator implements Parcelable.Creator<EventWifiStateChanged> {
    @Override
    public EventWifiStateChanged createFromParcel(Parcel source) {
        // Reads back the single int state that writeToParcel wrote.
        return new EventWifiStateChanged(source);
    }

    @Override
    public EventWifiStateChanged[] newArray(int size) {
        // All slots start null.
        return new EventWifiStateChanged[size];
    }
}
