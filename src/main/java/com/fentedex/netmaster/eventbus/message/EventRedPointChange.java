package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Shows or hides the red point of a tab or entry (1001, 1002).
 */
public class EventRedPointChange implements Parcelable {
    public int pointType;
    public boolean show;

    public EventRedPointChange(int pointType, boolean show) {
        this.pointType = pointType;
        this.show = show;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pointType);
        dest.writeByte(this.show ? (byte) 1 : (byte) 0);
    }

    protected EventRedPointChange(Parcel in) {
        this.pointType = in.readInt();
        this.show = in.readByte() != 0;
    }

    public static final Creator<EventRedPointChange> CREATOR = new Creator<EventRedPointChange>() {
        @Override
        public EventRedPointChange createFromParcel(Parcel source) {
            return new EventRedPointChange(source);
        }

        @Override
        public EventRedPointChange[] newArray(int size) {
            return new EventRedPointChange[size];
        }
    };
}
