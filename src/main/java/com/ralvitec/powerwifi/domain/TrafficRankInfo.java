/*
 * Holds per-app traffic counters, split into Wi-Fi or mobile, foreground or background, and
 * received or sent, plus display data (label, icon, user-app flag, selection and rank) for a
 * traffic ranking list. fillAppInof fills label, icon and userApp from PackageManager, then
 * removes from the list each entry with zero total traffic or that is not a user app, so
 * totalTraffic must be set before calling it. The two comparators sort entries by total or mobile
 * traffic in descending order. Instances can be sent through a Parcel, with writeToParcel and the
 * Parcel constructor handling the same fields in the same order.
 */
package com.ralvitec.powerwifi.domain;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TrafficRankInfo implements Parcelable {

    private String pname; // 包名
    private long wifiForegroundRx; // wifi在前台下载
    private long wifiForegroundTx; // wifi前台上传
    private long wifiBackgroundRx; // wifi后台下载
    private long wifiBackgroundTx; // wifi后台上传
    private long mobiForegroundRx; // 2G/3G前台下载
    private long mobiForegroundTx; // 2G/3G前台上传
    private long mobiBackgroundRx; // 2G/3G后台下载
    private long mobiBackgroundTx; // 2G/3G后台上传

    /**
     * totalTraffic is stored rather than computed from the eight counters; only setTotalTraffic
     * and the Parcel constructor set it, so the other constructors leave it at 0.
     */
    private long totalTraffic;    //总流量

    public String label;
    /**
     * userApp defaults to false, and fillAppInof removes entries whose flag is false, including
     * entries whose package lookup failed.
     */
    public boolean userApp;
    public Drawable icon;
    public boolean selected;
    public int rank;

    public TrafficRankInfo() {
    }

    public TrafficRankInfo(String pname) {
        this.pname = pname;
    }

    public TrafficRankInfo(String pname, long wifiForegroundRx, long wifiForegroundTx, long wifiBackgroundRx, long wifiBackgroundTx, long mobiForegroundRx, long mobiForegroundTx, long mobiBackgroundRx, long mobiBackgroundTx) {
        this.pname = pname;
        this.wifiForegroundRx = wifiForegroundRx;
        this.wifiForegroundTx = wifiForegroundTx;
        this.wifiBackgroundRx = wifiBackgroundRx;
        this.wifiBackgroundTx = wifiBackgroundTx;
        this.mobiForegroundRx = mobiForegroundRx;
        this.mobiForegroundTx = mobiForegroundTx;
        this.mobiBackgroundRx = mobiBackgroundRx;
        this.mobiBackgroundTx = mobiBackgroundTx;
    }

    public String getPname() {
        return pname;
    }

    public long getWifiForegroundRx() {
        return wifiForegroundRx;
    }

    public void setWifiForegroundRx(long wifiForegroundRx) {
        this.wifiForegroundRx = wifiForegroundRx;
    }

    public long getWifiForegroundTx() {
        return wifiForegroundTx;
    }

    public void setWifiForegroundTx(long wifiForegroundTx) {
        this.wifiForegroundTx = wifiForegroundTx;
    }

    public long getWifiBackgroundRx() {
        return wifiBackgroundRx;
    }

    public void setWifiBackgroundRx(long wifiBackgroundRx) {
        this.wifiBackgroundRx = wifiBackgroundRx;
    }

    public long getWifiBackgroundTx() {
        return wifiBackgroundTx;
    }

    public void setWifiBackgroundTx(long wifiBackgroundTx) {
        this.wifiBackgroundTx = wifiBackgroundTx;
    }

    public long getMobiForegroundRx() {
        return mobiForegroundRx;
    }

    public void setMobiForegroundRx(long mobiForegroundRx) {
        this.mobiForegroundRx = mobiForegroundRx;
    }

    public long getMobiForegroundTx() {
        return mobiForegroundTx;
    }

    public void setMobiForegroundTx(long mobiForegroundTx) {
        this.mobiForegroundTx = mobiForegroundTx;
    }

    public long getMobiBackgroundRx() {
        return mobiBackgroundRx;
    }

    public void setMobiBackgroundRx(long mobiBackgroundRx) {
        this.mobiBackgroundRx = mobiBackgroundRx;
    }

    public long getMobiBackgroundTx() {
        return mobiBackgroundTx;
    }

    public void setMobiBackgroundTx(long mobiBackgroundTx) {
        this.mobiBackgroundTx = mobiBackgroundTx;
    }

    public void setTotalTraffic(long totalTraffic)
    {
        this.totalTraffic=totalTraffic;
    }

    public long getTotalTraffic() {
        return totalTraffic;
    }

    /**
     * Sum of the four mobile counters only; Wi-Fi traffic is not included. For example 100 + 20 +
     * 300 + 40 gives 460.
     */
    public long getMobileTraffic() {
        return mobiBackgroundRx + mobiBackgroundTx + mobiForegroundRx + mobiForegroundTx;
    }



    /**
     * Synchronized on the class, so concurrent calls run one at a time; the list is changed in
     * place and must support Iterator.remove.
     */
    public static synchronized void fillAppInof(List<TrafficRankInfo> ris, Context context) {

        PackageManager pm = context.getPackageManager();
        try {
            // The platform package's first signature is the reference; an app signed with that
            // same certificate counts as a system app.
            PackageInfo packageInfo = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES);
            Signature sig = packageInfo.signatures[0];
            ApplicationInfo ai;
            for (TrafficRankInfo ri : ris) {
                try {
                ai = pm.getApplicationInfo(ri.getPname(), PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    Signature mSignature = pm.getPackageInfo(ri.getPname(), PackageManager.GET_SIGNATURES).signatures[0];
                    // An app is treated as a user app when its first signature differs from the
                    // platform's.
                    ri.userApp = !sig.equals(mSignature);
                } else {
                    ri.userApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
                }
                // Label and icon are set only when both package lookups succeed; if either throws
                // NameNotFoundException, they stay as they were.
                ri.label = ai.loadLabel(pm).toString();
                ri.icon = ai.loadIcon(pm);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Iterator<TrafficRankInfo> it = ris.iterator();
        while(it.hasNext()){
            TrafficRankInfo info=it.next();
            if(info.getTotalTraffic()==0||!info.userApp){//去掉不使用流量的和系统应用
                it.remove();
            }
        }
    }

    /**
     * Android uses this Creator to rebuild instances and arrays from a Parcel.
     */
    public final static Creator CREATOR = new Creator() {
        @Override
        public TrafficRankInfo createFromParcel(Parcel source) {
            return new TrafficRankInfo(source);
        }

        @Override
        public TrafficRankInfo[] newArray(int size) {
            return new TrafficRankInfo[size];
        }
    };



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field; icon is not written,
        // so it is null on the receiving side.
        dest.writeString(pname);
        dest.writeLong(wifiForegroundRx);
        dest.writeLong(wifiForegroundTx);
        dest.writeLong(wifiBackgroundRx);
        dest.writeLong(wifiBackgroundTx);
        dest.writeLong(mobiForegroundRx);
        dest.writeLong(mobiForegroundTx);
        dest.writeLong(mobiBackgroundRx);
        dest.writeLong(mobiBackgroundTx);
        dest.writeLong(totalTraffic);
        dest.writeString(label);
        // Booleans travel as one byte, 1 or 0, and the constructor reads any non-zero byte as
        // true.
        dest.writeByte((byte) (userApp ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(rank);
    }

    protected TrafficRankInfo(Parcel in) {
        pname = in.readString();
        wifiForegroundRx = in.readLong();
        wifiForegroundTx = in.readLong();
        wifiBackgroundRx = in.readLong();
        wifiBackgroundTx = in.readLong();
        mobiForegroundRx = in.readLong();
        mobiForegroundTx = in.readLong();
        mobiBackgroundRx = in.readLong();
        mobiBackgroundTx = in.readLong();
        totalTraffic = in.readLong();
        label = in.readString();
        userApp = in.readByte() != 0;
        selected = in.readByte() != 0;
        rank = in.readInt();
    }




    public static final Comparator totalTrafficComparator=new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {

            TrafficRankInfo lhsinfo=(TrafficRankInfo) lhs;
            TrafficRankInfo rhsinfo=(TrafficRankInfo) rhs;
            // Subtracting lhs from rhs gives descending order: for lhs 10 and rhs 50, r is 40 and
            // the method returns 1, so lhs sorts after rhs. The long difference is reduced to -1,
            // 0 or 1 instead of being cast to int.
            long r=rhsinfo.getTotalTraffic()-lhsinfo.getTotalTraffic();//从大到小排序
            return r > 0L ? 1 : r == 0L ? 0 : -1;
        }
    };

    public static final Comparator mobileTrafficComparator=new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {

            TrafficRankInfo lhsinfo=(TrafficRankInfo) lhs;
            TrafficRankInfo rhsinfo=(TrafficRankInfo) rhs;
            // Same descending rule as above, applied to getMobileTraffic, so Wi-Fi traffic has no
            // effect on this order.
            long r=rhsinfo.getMobileTraffic()-lhsinfo.getMobileTraffic();//从大到小排序
            return r > 0L ? 1 : r == 0L ? 0 : -1;
        }
    };



}
