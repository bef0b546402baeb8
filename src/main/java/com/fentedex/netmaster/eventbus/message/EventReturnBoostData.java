/*
 * Event message that returns a list of BatterySaverAppBean entries together with a count. The
 * count is stored as given and is not checked against the size of the list.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentedex.netmaster.beans.BatterySaverAppBean;

import java.util.List;

public class EventReturnBoostData implements Parcelable {
    public List<BatterySaverAppBean> apps;
    public int count;

    public EventReturnBoostData(List<BatterySaverAppBean> apps, int count) {
        this.apps = apps;
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count is written before the list, and the Parcel constructor reads them in the same
        // order. A null list is written as -1 and comes back as null.
        dest.writeInt(this.count);
        dest.writeTypedList(this.apps);
    }

    protected EventReturnBoostData(Parcel in) {
        this.count = in.readInt();
        // Uses BatterySaverAppBean.CREATOR to rebuild each element.
        this.apps = in.createTypedArrayList(BatterySaverAppBean.CREATOR);
    }

    public static final Parcelable.Creator<EventReturnBoostData> CREATOR = new Parcelable.Creator<EventReturnBoostData>() {
        @Override
        public EventReturnBoostData createFromParcel(Parcel source) {
            return new EventReturnBoostData(source);
        }

        @Override
        public EventReturnBoostData[] newArray(int size) {
            return new EventReturnBoostData[size];
        }
    };
}
