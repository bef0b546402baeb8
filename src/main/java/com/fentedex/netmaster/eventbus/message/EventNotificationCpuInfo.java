package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;
import com.fentedex.netmaster.beans.CpuInfoMapBean;

/**
 * CPU reading for the high CPU push notification.
 */
public class EventNotificationCpuInfo implements Parcelable {
    public CpuInfoMapBean cpuInfo;

    public EventNotificationCpuInfo(CpuInfoMapBean cpuInfo) {
        this.cpuInfo = cpuInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.cpuInfo, flags);
    }

    protected EventNotificationCpuInfo(Parcel in) {
        this.cpuInfo = in.readParcelable(CpuInfoMapBean.class.getClassLoader());
    }

    public static final Creator<EventNotificationCpuInfo> CREATOR = new Creator<EventNotificationCpuInfo>() {
        @Override
        public EventNotificationCpuInfo createFromParcel(Parcel source) {
            return new EventNotificationCpuInfo(source);
        }

        @Override
        public EventNotificationCpuInfo[] newArray(int size) {
            return new EventNotificationCpuInfo[size];
        }
    };
}
