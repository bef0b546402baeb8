package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * GSM signal strength of the mobile network, as the telephony listener reports it.
 */
public class EventMobilSignalStrengthsChanged implements Parcelable {
    public int signalStrength;

    public EventMobilSignalStrengthsChanged(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.signalStrength);
    }

    protected EventMobilSignalStrengthsChanged(Parcel in) {
        this.signalStrength = in.readInt();
    }

    public static final Creator<EventMobilSignalStrengthsChanged> CREATOR = new Creator<EventMobilSignalStrengthsChanged>() {
        @Override
        public EventMobilSignalStrengthsChanged createFromParcel(Parcel source) {
            return new EventMobilSignalStrengthsChanged(source);
        }

        @Override
        public EventMobilSignalStrengthsChanged[] newArray(int size) {
            return new EventMobilSignalStrengthsChanged[size];
        }
    };
}
