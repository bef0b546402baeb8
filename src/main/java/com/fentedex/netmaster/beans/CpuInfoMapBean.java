/*
 * Pairs a total CPU percentage with a map of records keyed by integer and can pass through a
 * Parcel. Only totalCpuPercent is written and read, so the map stays on the sending side. An
 * instance rebuilt from a Parcel has a null map.
 */
package com.fentedex.netmaster.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import unnamed.AppTrafficRecord;

public class CpuInfoMapBean implements Parcelable {

    private int totalCpuPercent = -1;
    private HashMap<Integer, AppTrafficRecord> map;


    public CpuInfoMapBean(int totalCpuPercent, HashMap<Integer, AppTrafficRecord> map) {
        this.totalCpuPercent = totalCpuPercent;
        this.map = map;
    }

    /**
     * Only the int is read here, so getMap on the result returns null.
     */
    protected CpuInfoMapBean(Parcel in) {
        totalCpuPercent = in.readInt();
    }

    public int getTotalCpuPercent() {
        return totalCpuPercent;
    }

    public void setTotalCpuPercent(int totalCpuPercent) {
        this.totalCpuPercent = totalCpuPercent;
    }

    public HashMap<Integer, AppTrafficRecord> getMap() {
        return map;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The map is not written, matching the constructor above that reads one int.
        dest.writeInt(totalCpuPercent);
    }

    public static final Creator<CpuInfoMapBean> CREATOR = new Creator<CpuInfoMapBean>() {
        @Override
        public CpuInfoMapBean createFromParcel(Parcel in) {
            return new CpuInfoMapBean(in);
        }

        @Override
        public CpuInfoMapBean[] newArray(int size) {
            return new CpuInfoMapBean[size];
        }
    };

    @Override
    public String toString() {
        // Includes the map through HashMap.toString, which prints "null" when the map is absent.
        return "CpuInfoMapBean{" +
                "totalCpuPercent=" + totalCpuPercent +
                ", map=" + map +
                '}';
    }
}
