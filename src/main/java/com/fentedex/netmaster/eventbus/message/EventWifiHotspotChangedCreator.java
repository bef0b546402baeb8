/*
 * Parcelable creator for EventWifiHotspotChanged, which Android reaches through the CREATOR field.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind EventWifiHotspotChanged.CREATOR. It delegates to the Parcel constructor.
 */
final class EventWifiHotspotChangedCreator implements Parcelable.Creator<EventWifiHotspotChanged> {
    @Override
    public EventWifiHotspotChanged createFromParcel(Parcel source) {
        // An empty ssid read from the parcel comes back as null, and the password is read as
        // written.
        return new EventWifiHotspotChanged(source);
    }

    @Override
    public EventWifiHotspotChanged[] newArray(int size) {
        // All slots start null.
        return new EventWifiHotspotChanged[size];
    }
}
