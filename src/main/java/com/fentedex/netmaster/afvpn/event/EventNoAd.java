/*
 * Carries one noAd flag across a Parcel; writeToParcel stores it as a single byte, 1 for true and
 * 0 for false, and the Parcel constructor reads any nonzero byte back as true.
 */
package com.fentedex.netmaster.afvpn.event;

import android.os.Parcel;
import android.os.Parcelable;

public class EventNoAd implements Parcelable {
    public boolean noAd;

    public EventNoAd(boolean noAd) {
        this.noAd = noAd;
    }

    protected EventNoAd(Parcel in) {
        noAd = in.readByte() != 0;
    }

    public static final Creator<EventNoAd> CREATOR = new Creator<EventNoAd>() {
        @Override
        public EventNoAd createFromParcel(Parcel in) {
            return new EventNoAd(in);
        }

        @Override
        public EventNoAd[] newArray(int size) {
            return new EventNoAd[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeByte((byte) (noAd ? 1 : 0));
    }
}
