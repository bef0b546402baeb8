/*
 * Carries a single flight-mode flag as a Parcelable event message, written to and read back from a
 * Parcel as one byte.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

public class EventFlightmodeChanged implements Parcelable {
    public boolean flightMode;

    public EventFlightmodeChanged(){

    }

    public EventFlightmodeChanged(boolean flightMode) {
        this.flightMode = flightMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // True is stored as 1 and false as 0, and the Parcel constructor treats any nonzero byte
        // as true.
        dest.writeByte(this.flightMode ? (byte) 1 : (byte) 0);
    }

    protected EventFlightmodeChanged(Parcel in) {
        this.flightMode = in.readByte() != 0;
    }

    public static final Creator<EventFlightmodeChanged> CREATOR = new EventFlightmodeChangedCreator();
}
