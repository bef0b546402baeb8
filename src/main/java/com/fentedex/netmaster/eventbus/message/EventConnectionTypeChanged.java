/*
 * Event message holding a snapshot of the active network. It stores the type code from WifiHelper,
 * a flag for whether the network is connected, and the raw ConnectivityManager type that isMobile
 * and isWifi check. Equality and hashing use only networkType and connected, so two events that
 * differ only in description or operator are equal.
 */
package com.fentedex.netmaster.eventbus.message;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.WifiHelper;

public class EventConnectionTypeChanged implements Parcelable {

    public int    networkType = 268435458;
    // 1 is connected, 0 is disconnected
    public int    connected   = 0;
    public String description = "";
    // mobile operator, filled in by the remote service once its gray list is ready
    public String operator    = "";
    /**
     * Stays at -1001 when no NetworkInfo is given. This matches neither TYPE_MOBILE nor TYPE_WIFI,
     * so isMobile and isWifi both return false.
     */
    private int rawType = -1001;

    /**
     * For a null NetworkInfo, connected stays 0 and rawType stays at its sentinel; networkType is
     * still taken from WifiHelper.getType.
     */
    public EventConnectionTypeChanged(NetworkInfo activeNetworkInfo) {
        this.networkType = WifiHelper.getType(activeNetworkInfo);
        if (activeNetworkInfo != null) {
            this.connected = activeNetworkInfo.isConnected() ? 1 : 0;
            this.rawType = activeNetworkInfo.getType();
        }
    }

    public boolean isMobile(){
        return rawType == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean isWifi(){
        return rawType == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because equal events always share networkType.
        return networkType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventConnectionTypeChanged that = (EventConnectionTypeChanged) o;

        return networkType == that.networkType && connected == that.connected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these four fields are written, and the Parcel constructor reads them back in the
        // same order.
        dest.writeInt(this.networkType);
        dest.writeInt(this.connected);
        dest.writeString(this.description);
        dest.writeString(this.operator);
    }

    protected EventConnectionTypeChanged(Parcel in) {
        this.networkType = in.readInt();
        this.connected = in.readInt();
        this.description = in.readString();
        this.operator = in.readString();
    }

    public static final Creator<EventConnectionTypeChanged> CREATOR = new Creator<EventConnectionTypeChanged>() {
        @Override
        public EventConnectionTypeChanged createFromParcel(Parcel source) {
            return new EventConnectionTypeChanged(source);
        }

        @Override
        public EventConnectionTypeChanged[] newArray(int size) {
            return new EventConnectionTypeChanged[size];
        }
    };
}
