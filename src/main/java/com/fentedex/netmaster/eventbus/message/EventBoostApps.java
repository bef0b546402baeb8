package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * Packages that a boost has just stopped, sent to the remote traffic monitor.
 */
public class EventBoostApps implements Parcelable {
    public List<String> packages;

    public EventBoostApps(List<String> packages) {
        this.packages = packages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.packages);
    }

    protected EventBoostApps(Parcel in) {
        this.packages = in.createStringArrayList();
    }

    public static final Creator<EventBoostApps> CREATOR = new Creator<EventBoostApps>() {
        @Override
        public EventBoostApps createFromParcel(Parcel source) {
            return new EventBoostApps(source);
        }

        @Override
        public EventBoostApps[] newArray(int size) {
            return new EventBoostApps[size];
        }
    };
}
