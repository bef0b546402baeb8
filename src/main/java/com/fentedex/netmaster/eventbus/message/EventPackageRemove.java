package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app was removed (not replaced by an update).
 */
public class EventPackageRemove implements Parcelable {
    public String packageName;

    public EventPackageRemove(String packageName) {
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

    protected EventPackageRemove(Parcel in) {
        this.packageName = in.readString();
    }

    public static final Creator<EventPackageRemove> CREATOR = new Creator<EventPackageRemove>() {
        @Override
        public EventPackageRemove createFromParcel(Parcel source) {
            return new EventPackageRemove(source);
        }

        @Override
        public EventPackageRemove[] newArray(int size) {
            return new EventPackageRemove[size];
        }
    };
}
