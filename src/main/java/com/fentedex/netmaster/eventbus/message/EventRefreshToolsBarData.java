package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentedex.netmaster.beans.CpuInfoMapBean;

/**
 * One tick of the notification toolbar: network speeds in bytes per second and the CPU reading.
 * A speed of -1 means no new reading.
 */
public class EventRefreshToolsBarData implements Parcelable {
    public long downloadSpeed = -1;
    public long uploadSpeed = -1;
    public CpuInfoMapBean cpuInfo;

    public EventRefreshToolsBarData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.downloadSpeed);
        dest.writeLong(this.uploadSpeed);
        dest.writeParcelable(this.cpuInfo, flags);
    }

    protected EventRefreshToolsBarData(Parcel in) {
        this.downloadSpeed = in.readLong();
        this.uploadSpeed = in.readLong();
        this.cpuInfo = in.readParcelable(CpuInfoMapBean.class.getClassLoader());
    }

    public static final Creator<EventRefreshToolsBarData> CREATOR = new Creator<EventRefreshToolsBarData>() {
        @Override
        public EventRefreshToolsBarData createFromParcel(Parcel source) {
            return new EventRefreshToolsBarData(source);
        }

        @Override
        public EventRefreshToolsBarData[] newArray(int size) {
            return new EventRefreshToolsBarData[size];
        }
    };
}
