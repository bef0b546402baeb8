package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An action of the firewall VPN; 4 is closed, 5 resets the VPN lock.
 */
public class EventVpnFirewall implements Parcelable {
    public int action;

    public EventVpnFirewall() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.action);
    }

    protected EventVpnFirewall(Parcel in) {
        this.action = in.readInt();
    }

    public static final Creator<EventVpnFirewall> CREATOR = new Creator<EventVpnFirewall>() {
        @Override
        public EventVpnFirewall createFromParcel(Parcel source) {
            return new EventVpnFirewall(source);
        }

        @Override
        public EventVpnFirewall[] newArray(int size) {
            return new EventVpnFirewall[size];
        }
    };
}
