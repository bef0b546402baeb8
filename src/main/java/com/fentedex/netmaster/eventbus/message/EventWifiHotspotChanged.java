/*
 * Parcelable event message carrying a hotspot SSID and password, where a null SSID travels through
 * the Parcel as an empty string.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

public class EventWifiHotspotChanged implements Parcelable {
    public String ssid;
    public String password;

    public EventWifiHotspotChanged(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null SSID is written as "" here and turned back into null when read, so an SSID that
        // is really empty also comes back as null.
        dest.writeString(this.ssid == null ? "" : this.ssid);
        dest.writeString(this.password);

    }

    protected EventWifiHotspotChanged(Parcel in) {
        this.ssid = in.readString();
        if (this.ssid.equals("")) {
            this.ssid = null;
        }
        this.password = in.readString();
    }

    public static final Creator<EventWifiHotspotChanged> CREATOR = new EventWifiHotspotChangedCreator();
}
