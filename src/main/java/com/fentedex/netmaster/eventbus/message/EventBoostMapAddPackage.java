/*
 * Event message that carries one package name and can be passed as a Parcelable. It writes and
 * reads back only that single string.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

public class EventBoostMapAddPackage implements Parcelable {
    public String packageName;

    public EventBoostMapAddPackage(String packageName) {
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

    /**
     * Reads the string written by writeToParcel; a null name written there comes back as null.
     */
    protected EventBoostMapAddPackage(Parcel in) {
        this.packageName = in.readString();
    }

    public static final Parcelable.Creator<EventBoostMapAddPackage> CREATOR = new Parcelable.Creator<EventBoostMapAddPackage>() {
        @Override
        public EventBoostMapAddPackage createFromParcel(Parcel source) {
            return new EventBoostMapAddPackage(source);
        }

        @Override
        public EventBoostMapAddPackage[] newArray(int size) {
            return new EventBoostMapAddPackage[size];
        }
    };
}
