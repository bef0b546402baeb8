/*
 * Event message that carries one DataPlanBean, written as a nested Parcelable.
 */
package com.fentedex.netmaster.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentedex.netmaster.beans.DataPlanBean;

public class EventUpdateDataPlanActivity implements Parcelable {
    private DataPlanBean dataPlan;

    public EventUpdateDataPlanActivity(DataPlanBean d) {
        dataPlan = d;
    }

    public DataPlanBean getDataPlan() {
        return this.dataPlan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes the object's class name before its fields. A null dataPlan is
        // written as null and read back as null.
        dest.writeParcelable(this.dataPlan, flags);
    }

    protected EventUpdateDataPlanActivity(Parcel in) {
        // Needs DataPlanBean's class loader so that the class name stored in the parcel can be
        // resolved when the object is read back.
        this.dataPlan = in.readParcelable(DataPlanBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<EventUpdateDataPlanActivity> CREATOR = new Parcelable.Creator<EventUpdateDataPlanActivity>() {
        @Override
        public EventUpdateDataPlanActivity createFromParcel(Parcel source) {
            return new EventUpdateDataPlanActivity(source);
        }

        @Override
        public EventUpdateDataPlanActivity[] newArray(int size) {
            return new EventUpdateDataPlanActivity[size];
        }
    };
}
