package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The system dialogs were closed, as by the home key.
 */
public class EventOnHomeClick implements Parcelable {
    public boolean flag;

    public EventOnHomeClick(boolean flag) {
        this.flag = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.flag ? (byte) 1 : (byte) 0);
    }

    protected EventOnHomeClick(Parcel in) {
        this.flag = in.readByte() != 0;
    }

    public static final Creator<EventOnHomeClick> CREATOR = new Creator<EventOnHomeClick>() {
        @Override
        public EventOnHomeClick createFromParcel(Parcel source) {
            return new EventOnHomeClick(source);
        }

        @Override
        public EventOnHomeClick[] newArray(int size) {
            return new EventOnHomeClick[size];
        }
    };
}
