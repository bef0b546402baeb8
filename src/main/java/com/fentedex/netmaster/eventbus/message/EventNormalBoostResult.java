package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a boost: the memory percent freed, the number of apps stopped and the number of
 * connections released.
 */
public class EventNormalBoostResult implements Parcelable {
    public int percent;
    public int describeFirstArg;
    public int describeSecondArg;

    public EventNormalBoostResult(int percent, int describeFirstArg, int describeSecondArg) {
        this.percent = percent;
        this.describeFirstArg = describeFirstArg;
        this.describeSecondArg = describeSecondArg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.percent);
        dest.writeInt(this.describeFirstArg);
        dest.writeInt(this.describeSecondArg);
    }

    protected EventNormalBoostResult(Parcel in) {
        this.percent = in.readInt();
        this.describeFirstArg = in.readInt();
        this.describeSecondArg = in.readInt();
    }

    public static final Creator<EventNormalBoostResult> CREATOR = new Creator<EventNormalBoostResult>() {
        @Override
        public EventNormalBoostResult createFromParcel(Parcel source) {
            return new EventNormalBoostResult(source);
        }

        @Override
        public EventNormalBoostResult[] newArray(int size) {
            return new EventNormalBoostResult[size];
        }
    };
}
