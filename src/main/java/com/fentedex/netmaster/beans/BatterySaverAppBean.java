/*
 * Holds per-app traffic, connection and selection figures that can travel through a Parcel and be
 * sorted. Instance fields are written and read in one fixed order, while the static totals are
 * shared by every instance and never parceled. getRate reads the shared totalTraffic, so that
 * total must be set before rates mean anything, and compareTo puts checked apps first, then higher
 * traffic.
 */
package com.fentedex.netmaster.beans;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppEntry;

public class BatterySaverAppBean extends AppEntry implements Parcelable, Comparable {

    /**
     * Static, so one value is shared by all instances and is not carried through a Parcel.
     */
    public static int totalCount = 0;
    /**
     * Denominator for getRate in every instance; while it is 0, getRate returns 0.
     */
    public static long totalTraffic = 0;
    public String packageName;
    public String description;
    public float usagePercent = (float) 0.0;
    public boolean checked = false;
    public int uid;
    public long traffic;
    public int connectionCount;
    private int tcpEstablishedCount = 0;
    private int tcpListenCount = 0;

    public BatterySaverAppBean() {
    }

    public int getTcpEstablishedCount() {
        return tcpEstablishedCount;
    }

    public void setTcpEstablishedCount(int tcpEstablishedCount) {
        this.tcpEstablishedCount = tcpEstablishedCount;
    }

    public int getTcpListenCount() {
        return tcpListenCount;
    }

    public void setTcpListenCount(int tcpListenCount) {
        this.tcpListenCount = tcpListenCount;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together; name and size are inherited fields, and the static totals are left untouched.
     */
    protected BatterySaverAppBean(Parcel in) {
        packageName = in.readString();
        description = in.readString();
        name = in.readString();
        size = in.readLong();
        usagePercent = in.readFloat();
        checked = in.readByte() != 0;
        uid = in.readInt();
        traffic = in.readLong();
        connectionCount = in.readInt();
        tcpEstablishedCount = in.readInt();
        tcpListenCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeFloat(usagePercent);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(uid);
        dest.writeLong(traffic);
        dest.writeInt(connectionCount);
        dest.writeInt(tcpEstablishedCount);
        dest.writeInt(tcpListenCount);
    }

    public static final Creator<BatterySaverAppBean> CREATOR = new Creator<BatterySaverAppBean>() {
        @Override
        public BatterySaverAppBean createFromParcel(Parcel in) {
            return new BatterySaverAppBean(in);
        }

        @Override
        public BatterySaverAppBean[] newArray(int size) {
            return new BatterySaverAppBean[size];
        }
    };

    /**
     * Checked beans sort before unchecked ones; otherwise higher traffic sorts first: this 100 vs
     * other 300 gives 1 (this goes later), equal traffic gives 0, and this 300 vs other 100 falls
     * through every branch and keeps -1. A non-bean argument fails the cast with
     * ClassCastException.
     */
    @Override
    public int compareTo(Object obj) {
        int result = -1;
        BatterySaverAppBean appBean = (BatterySaverAppBean) obj;
        if (this.checked && !appBean.checked) {
            result = -1;
        } else if (!this.checked && appBean.checked) {
            result = 1;
        } else if (appBean.traffic > traffic) {
            result = 1;
        } else if (appBean.traffic >= traffic) {
            result = 0;
        }
        return result;
    }

    /**
     * Returns this app's share of totalTraffic in hundredths of a percent: traffic 250 and
     * totalTraffic 1000 give 250 * 10000 / 1000 = 2500, that is 25.00%. A zero total returns 0
     * instead of dividing by zero.
     */
    public int getRate() {
        int rate;
        if (totalTraffic == 0) {
            rate = 0;
        } else {
            rate = (int) (traffic * 10000 / totalTraffic);
        }
        return rate;
    }
}
