/*
 * Parcelable event message pairing an int type with a boolean state, both exposed only through
 * getters.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

public class EventToosBarIsShow implements Parcelable {

    private int type;
    private boolean state;

    /**
     * The one-argument form leaves state at its default of false.
     */
    public EventToosBarIsShow(int type) {
        this.type = type;
    }

    public EventToosBarIsShow(int type, boolean state) {
        this.type = type;
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public boolean isState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int is written before the flag byte, matching the order the Parcel constructor reads
        // them, and the flag is stored as 1 or 0.
        dest.writeInt(this.type);
        dest.writeByte(this.state ? (byte) 1 : (byte) 0);
    }

    protected EventToosBarIsShow(Parcel in) {
        this.type = in.readInt();
        this.state = in.readByte() != 0;
    }

    public static final Creator<EventToosBarIsShow> CREATOR = new EventToosBarIsShowCreator();
}
