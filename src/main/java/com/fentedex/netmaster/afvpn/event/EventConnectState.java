/*
 * Carries one int connection state that can travel in a Parcel; writeToParcel and the Parcel
 * constructor write and read that single int.
 */
package com.fentedex.netmaster.afvpn.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description Event that Vpn connected state changed.
 */
public class EventConnectState implements Parcelable {

    /**
     * Connection state
     */
    public int state;

    public EventConnectState(int state) {
        this.state = state;
    }


    /**
     * The framework uses CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<EventConnectState> CREATOR = new Parcelable.Creator<EventConnectState>() {
        @Override
        public EventConnectState createFromParcel(Parcel source) {
            return new EventConnectState(source);
        }

        @Override
        public EventConnectState[] newArray(int size) {
            return new EventConnectState[size];
        }
    };

    /**
     * Must read fields in the same order writeToParcel writes them; adding a field means changing
     * both.
     */
    protected EventConnectState(Parcel in) {
        this.state = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.state);
    }
}
