package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Download and upload speed in bytes per second, sampled by NetworkSpeedService.
 */
public class EventNetworkSpeed implements Parcelable {
    private long downloadSpeed;
    private long uploadSpeed;

    public EventNetworkSpeed(long downloadSpeed, long uploadSpeed) {
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public long getUploadSpeed() {
        return uploadSpeed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.downloadSpeed);
        dest.writeLong(this.uploadSpeed);
    }

    protected EventNetworkSpeed(Parcel in) {
        this.downloadSpeed = in.readLong();
        this.uploadSpeed = in.readLong();
    }

    public static final Creator<EventNetworkSpeed> CREATOR = new Creator<EventNetworkSpeed>() {
        @Override
        public EventNetworkSpeed createFromParcel(Parcel source) {
            return new EventNetworkSpeed(source);
        }

        @Override
        public EventNetworkSpeed[] newArray(int size) {
            return new EventNetworkSpeed[size];
        }
    };
}
