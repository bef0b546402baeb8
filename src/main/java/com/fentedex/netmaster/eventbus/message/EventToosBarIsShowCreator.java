/*
 * Parcelable creator for EventToosBarIsShow, which Android reaches through the CREATOR field.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind EventToosBarIsShow.CREATOR. It delegates to the Parcel constructor.
 */
final class EventToosBarIsShowCreator implements Parcelable.Creator<EventToosBarIsShow> {
    @Override
    public EventToosBarIsShow createFromParcel(Parcel source) {
        // Reads the type int, then one byte for the shown flag.
        return new EventToosBarIsShow(source);
    }

    @Override
    public EventToosBarIsShow[] newArray(int size) {
        // All slots start null.
        return new EventToosBarIsShow[size];
    }
}
