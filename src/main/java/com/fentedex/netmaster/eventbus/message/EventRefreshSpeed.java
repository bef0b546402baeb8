/*
 * Carries a pair of download and upload speeds as a Parcelable message, so it can be flattened
 * into an Android Parcel and rebuilt through CREATOR.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

public class EventRefreshSpeed implements Parcelable {
    public static final Creator<EventRefreshSpeed> CREATOR = new Creator<EventRefreshSpeed>() {
        @Override
        public EventRefreshSpeed createFromParcel(Parcel in) {
            return new EventRefreshSpeed(in);
        }

        @Override
        public EventRefreshSpeed[] newArray(int size) {
            return new EventRefreshSpeed[size];
        }
    };
    public long downloadSpeed;
    public long uploadSpeed;

    public EventRefreshSpeed(long downloadSpeed, long uploadSpeed) {
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
    }

    /**
     * Reads the two longs in the same order writeToParcel writes them; changing the order on
     * either side swaps download and upload.
     */
    protected EventRefreshSpeed(Parcel in) {
        downloadSpeed = in.readLong();
        uploadSpeed = in.readLong();
    }

    @Override
    public int describeContents() {
        // Zero reports no file descriptors among the flattened contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(downloadSpeed);
        parcel.writeLong(uploadSpeed);
    }
}
