package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app was installed.
 */
public class EventPackageAdd implements Parcelable {
    public String packageName;

    public EventPackageAdd(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
    }

    protected EventPackageAdd(Parcel in) {
        this.packageName = in.readString();
    }

    public static final Creator<EventPackageAdd> CREATOR = new Creator<EventPackageAdd>() {
        @Override
        public EventPackageAdd createFromParcel(Parcel source) {
            return new EventPackageAdd(source);
        }

        @Override
        public EventPackageAdd[] newArray(int size) {
            return new EventPackageAdd[size];
        }
    };
}
