/*
 * Turns a NetworkInfo into an app-specific integer connection type at construction, carries that
 * int through a Parcel, and answers isMobile with a bit test on it. Equality and hashing use only
 * the stored int, so two events built from different NetworkInfo objects are equal whenever they
 * map to the same code.
 */
package com.ralvitec.powerwifi.eventbus.message;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

public class EventConnectionTypeChanged implements Parcelable {

    public int connectionType;

    /**
     * A null NetworkInfo is accepted and maps to the not-connected code.
     */
    public EventConnectionTypeChanged(NetworkInfo networkInfo) {
        this.connectionType = toConnectionType(networkInfo);
    }

    /**
     * 将安卓内置的ConnectionType转化成自己的ConnectionType
     */
    private int toConnectionType(NetworkInfo networkInfo) {
        int connectionType;
        // The connected check comes first, so a Wi-Fi network that is not connected still gets the
        // not-connected code rather than the Wi-Fi one.
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // wifi
                connectionType = 4096;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // 移动网络
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        // 2G
                        connectionType = 8193;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        // 3G
                        connectionType = 8194;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        // 4G
                        connectionType = 8196;
                        break;
                    // Any mobile subtype not listed above falls through to the unknown code.
                    default:
                        // 未知网络
                        connectionType = 268435457;
                        break;
                }
            } else {
                // 未知网络
                connectionType = 268435457;
            }
        } else {
            // 未连接
            connectionType = 268435458;
        }
        return connectionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.connectionType);
    }

    /**
     * Reads back the single int written by writeToParcel, with no remapping.
     */
    protected EventConnectionTypeChanged(Parcel in) {
        this.connectionType = in.readInt();
    }

    public static final Creator<EventConnectionTypeChanged> CREATOR = new EventConnectionTypeChangedCreator();

    /**
     * For example, 8194 is 0x2002, so masking with 0x2000 gives nonzero and the result is true.
     * 4096 (0x1000), 268435457 (0x10000001) and 268435458 (0x10000002) share no bit with 0x2000,
     * so the Wi-Fi, unknown and not-connected codes all return false.
     */
    public boolean isMobile() {
        // 移动网络类型都带有 0x2000 位
        return (connectionType & 0x2000) != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventConnectionTypeChanged that = (EventConnectionTypeChanged) o;

        return connectionType == that.connectionType;
    }

    @Override
    public int hashCode() {
        // The code itself serves as the hash, which keeps hashing consistent with equals comparing
        // only connectionType.
        return connectionType;
    }
}
