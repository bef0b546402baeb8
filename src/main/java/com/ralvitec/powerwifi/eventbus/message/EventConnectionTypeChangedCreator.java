/*
 * Parcelable.Creator for EventConnectionTypeChanged: createFromParcel hands the Parcel to the
 * class's protected Parcel constructor, and newArray returns an array of the requested size with
 * null entries.
 */
package com.ralvitec.powerwifi.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

final class EventConnectionTypeChangedCreator implements Parcelable.Creator<EventConnectionTypeChanged>{
    @Override
    public EventConnectionTypeChanged createFromParcel(Parcel source) {
        return new EventConnectionTypeChanged(source);
    }

    @Override
    public EventConnectionTypeChanged[] newArray(int size) {
        return new EventConnectionTypeChanged[size];
    }
}
