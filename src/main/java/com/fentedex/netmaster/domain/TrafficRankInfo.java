/*
 * Holds one app's traffic counters, split by Wi-Fi or mobile, receive or send, and foreground or
 * background, along with display data such as label, version and install time. It implements
 * Parcelable so it can be passed between processes. Four comparators sort lists from highest to
 * lowest by mobile, total, flow or flow-total traffic. fillAppInfo and fillAppInfo2 both run
 * distributeTraffic. That method fills in display data for the user apps it keeps and folds every
 * other entry into the three placeholders built by createOsAAndRemoveList, which must arrive in
 * the order OS, removed, hotspot. listAsMap indexes a list by package name.
 */
package com.fentedex.netmaster.domain;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.fentedex.netmaster.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppKeyType;
import unnamed.AppUtils;
import unnamed.BoostWhiteList;
import unnamed.TimestampHolder;
import unnamed.TypedArrayList;

public class TrafficRankInfo extends TimestampHolder implements Parcelable {
    public long       firstInstallTime;
    public String     versionName;
    public String     label;
    /**
     * Set by distributeTraffic from AppUtils.isUserApp for every entry whose package resolves; it
     * is one of the conditions for keeping an entry in the list.
     */
    public boolean    userApp;
    public boolean    selected = true;
    public int        uid;
    /**
     * Installed size in bytes; 0 until the detail dialogs have measured it.
     */
    public long       appSize;

    /**
     * Package name used as the key for PackageManager lookups and for listAsMap. Only the
     * constructors and the parcel set it, so it stays null on placeholder entries.
     */
    private String    pname;
    private long      wifiForegroundRx;
    private long      wifiForegroundTx;
    private long      wifiBackgroundRx;
    private long      wifiBackgroundTx;
    private long      mobiForegroundRx;
    private long      mobiForegroundTx;
    private long      mobiBackgroundRx;
    private long      mobiBackgroundTx;
    /**
     * Not derived from the eight counters; only setTotalTraffic and the parcel set it. In mobile
     * mode distributeTraffic keeps an app only when this is nonzero, and it adds a placeholder
     * only when that placeholder's summed value is nonzero.
     */
    private long      totalTraffic;
    /**
     * These boxed totals are set only by the full constructor and are null otherwise.
     */
    private Long      wifiTotalRx;
    private Long      wifiTotalTx;
    private Long      mobiTotalRx;
    private Long      mobiTotalTx;
    private Long      lastTotalRx;
    private Long      lastTotalTx;

    // 1 Android OS, 2 removed apps, 3 portable hotspot
    public int        osType          = 0;
    /**
     * The value summed into placeholders when distributeTraffic runs in flow mode (isMobile
     * false). A placeholder joins the list only if its sum is nonzero.
     */
    public long       flowTraffic     = 0;
    public long       flowTotal       = 0;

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

    public Long getWifiTotalRx() {
        return wifiTotalRx;
    }


    public Long getWifiTotalTx() {
        return wifiTotalTx;
    }


    public Long getMobiTotalRx() {
        return mobiTotalRx;
    }


    public Long getMobiTotalTx() {
        return mobiTotalTx;
    }


    public Long getLastTotalRx() {
        return lastTotalRx;
    }


    public Long getLastTotalTx() {
        return lastTotalTx;
    }

    public void setTotalTraffic(long totalTraffic) {
        this.totalTraffic = totalTraffic;
    }

    public long getTotalTraffic() {
        return totalTraffic;
    }

    /**
     * Adds up only the four mobile counters and leaves Wi-Fi out, for example 100 + 20 + 300 + 50
     * = 470. For a placeholder this equals its mobiForegroundRx, since distributeTraffic folds all
     * mobile traffic into that one field.
     */
    public long getMobileTraffic() {
        return mobiBackgroundRx + mobiBackgroundTx + mobiForegroundRx + mobiForegroundTx;
    }

    public TrafficRankInfo() {
    }

    /**
     * All counters start at zero and the boxed totals start as null.
     */
    public TrafficRankInfo(String pname) {
        this.pname = pname;
    }

    public TrafficRankInfo(String pname, long wifiForegroundRx, long wifiForegroundTx, long wifiBackgroundRx, long wifiBackgroundTx, long mobiForegroundRx, long mobiForegroundTx, long mobiBackgroundRx, long mobiBackgroundTx, Long wifiTotalRx, Long wifiTotalTx, Long mobiTotalRx, Long mobiTotalTx, Long lastTotalRx, Long lastTotalTx) {
        this.pname = pname;
        this.wifiForegroundRx = wifiForegroundRx;
        this.wifiForegroundTx = wifiForegroundTx;
        this.wifiBackgroundRx = wifiBackgroundRx;
        this.wifiBackgroundTx = wifiBackgroundTx;
        this.mobiForegroundRx = mobiForegroundRx;
        this.mobiForegroundTx = mobiForegroundTx;
        this.mobiBackgroundRx = mobiBackgroundRx;
        this.mobiBackgroundTx = mobiBackgroundTx;
        this.wifiTotalRx = wifiTotalRx;
        this.wifiTotalTx = wifiTotalTx;
        this.mobiTotalRx = mobiTotalRx;
        this.mobiTotalTx = mobiTotalTx;
        this.lastTotalRx = lastTotalRx;
        this.lastTotalTx = lastTotalTx;
    }

    public static final Comparator<TrafficRankInfo> mobileTrafficComparator = new Comparator<TrafficRankInfo>() {
        @Override
        public int compare(TrafficRankInfo info0, TrafficRankInfo info1) {
            // Subtracts info0 from info1 to get a descending order. For example, with info0 at 200
            // and info1 at 500 the difference is 300, which gives 1, so the entry with 500 sorts
            // first.
            long trafficStat = info1.getMobileTraffic() - info0.getMobileTraffic();

            // Reduces the long difference to -1, 0 or 1, because compare returns an int and a
            // large difference cannot be returned directly.
            return trafficStat > 0 ? 1 : (trafficStat == 0 ? 0 : -1);
        }
    };

    public static final Comparator<TrafficRankInfo> totalTrafficComparator = new Comparator<TrafficRankInfo>() {
        @Override
        public int compare(TrafficRankInfo info0, TrafficRankInfo info1) {
            // Sorts by the stored totalTraffic field, highest first, in the same way as the mobile
            // comparator.
            long trafficStat = info1.getTotalTraffic() - info0.getTotalTraffic();

            return trafficStat > 0 ? 1 : (trafficStat == 0 ? 0 : -1);
        }
    };


    public static final Comparator<TrafficRankInfo> flowTrafficComparator = new Comparator<TrafficRankInfo>() {
        @Override
        public int compare(TrafficRankInfo info0, TrafficRankInfo info1) {
            // Sorts by flowTraffic, highest first.
            long trafficStat = info1.flowTraffic - info0.flowTraffic;

            return trafficStat > 0 ? 1 : (trafficStat == 0 ? 0 : -1);
        }
    };


    public static final Comparator<TrafficRankInfo> flowTotalComparator = new Comparator<TrafficRankInfo>() {
        @Override
        public int compare(TrafficRankInfo info0, TrafficRankInfo info1) {
            // Sorts by flowTotal, highest first.
            long trafficStat = info1.flowTotal - info0.flowTotal;

            return trafficStat > 0 ? 1 : (trafficStat == 0 ? 0 : -1);
        }
    };


    /**
     * Flow mode: apps are kept even when their totalTraffic is 0, and the flowTraffic of folded
     * entries is summed.
     */
    public static void fillAppInfo2(List<TrafficRankInfo> rankList, List<TrafficRankInfo> osApps, Context ctx) {
        distributeTraffic(rankList, osApps, ctx, false);
    }

    /**
     * Mobile mode: apps are kept only when totalTraffic is nonzero, and folded entries add both
     * mobile traffic and totalTraffic to the placeholders.
     */
    public static void fillAppInfo(List<TrafficRankInfo> rankList, List<TrafficRankInfo> osApps, Context ctx) {
        distributeTraffic(rankList, osApps, ctx, true);
    }

    // Merges the traffic of system, uninstalled and hotspot entries into the three placeholder entries of osApps
    private static void distributeTraffic(List<TrafficRankInfo> rankList, List<TrafficRankInfo> osApps, Context ctx, boolean isMobile) {
        // With a null context nothing happens, and rankList stays unchanged.
        if (ctx != null) {
            TrafficRankInfo osApp = null;
            TrafficRankInfo removedApp = null;
            TrafficRankInfo hotspotApp = null;

            // The placeholders are used only when osApps holds exactly three entries. Otherwise
            // all three stay null, so folded entries are still removed from rankList but their
            // traffic is added nowhere.
            if (osApps != null && osApps.size() == 3) {
                osApp = osApps.get(0);
                removedApp = osApps.get(1);
                hotspotApp = osApps.get(2);
            }

            PackageManager pm = ctx.getPackageManager();

            try {
                // Entries to drop are collected here and removed after the loop, because removing
                // from rankList during the for-each loop would break the iteration.
                List<TrafficRankInfo> removeList = new TypedArrayList<>();
                ApplicationInfo applicationInfo;

                for (TrafficRankInfo trafficRankInfo : rankList) {
                    if (trafficRankInfo != null) {

                        applicationInfo = null;
                        // A package that cannot be found leaves applicationInfo null, which sends
                        // the entry to the hotspot or removed-app branch instead of ending the
                        // whole pass.
                        try {
                            applicationInfo = pm.getApplicationInfo(trafficRankInfo.getPname(), PackageManager.GET_ACTIVITIES);
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }

                        if (applicationInfo != null) {
                            // This call sits outside the inner try. If it throws
                            // NameNotFoundException, the outer catch ends the pass: rankList keeps
                            // its entries and no placeholder is added.
                            PackageInfo packageInfo = pm.getPackageInfo(trafficRankInfo.getPname(), PackageManager.GET_SIGNATURES);
                            trafficRankInfo.userApp = AppUtils.isUserApp(trafficRankInfo.getPname(), ctx,false);

                            // An entry is kept only if all of these hold: its total is nonzero
                            // (mobile mode only), it is a user app, its package name does not
                            // contain com.google.android unless it is exactly
                            // com.google.android.gms, and it is not in BoostWhiteList. For
                            // example, a user app com.google.android.youtube fails the name check
                            // and is folded into the OS entry.
                            if ((trafficRankInfo.getTotalTraffic() != 0 || !isMobile) && trafficRankInfo.userApp && (!trafficRankInfo.pname.contains("com.google.android") || trafficRankInfo.pname.equals("com.google.android.gms")) && !BoostWhiteList.packages.contains(trafficRankInfo.pname)) {
                                trafficRankInfo.label = applicationInfo.loadLabel(pm).toString();
                                trafficRankInfo.firstInstallTime = packageInfo.firstInstallTime;
                                trafficRankInfo.versionName = packageInfo.versionName;
                            } else {

                                if (osApp != null) {
                                    if (isMobile) {
                                        // All of the entry's mobile traffic goes into the
                                        // placeholder's mobiForegroundRx, so the placeholder's
                                        // getMobileTraffic becomes the sum of what was folded into
                                        // it. totalTraffic is added up separately.
                                        osApp.setMobiForegroundRx(osApp.getMobiForegroundRx() + trafficRankInfo.getMobileTraffic());
                                        osApp.setTotalTraffic(osApp.getTotalTraffic() + trafficRankInfo.getTotalTraffic());
                                    } else {
                                        osApp.flowTraffic += trafficRankInfo.flowTraffic;
                                    }
                                }

                                removeList.add(trafficRankInfo);
                                continue;
                            }
                        } else {
                            // A package name that cannot be resolved but contains HOTSPOT_KEY
                            // counts as hotspot traffic. Any other unresolved name is treated as a
                            // removed app.
                            if (trafficRankInfo.getPname().contains(AppKeyType.HOTSPOT_KEY)) {

                                if (hotspotApp != null) {
                                    if (isMobile) {
                                        hotspotApp.setMobiForegroundRx(hotspotApp.getMobiForegroundRx() + trafficRankInfo.getMobileTraffic());
                                        hotspotApp.setTotalTraffic(hotspotApp.getTotalTraffic() + trafficRankInfo.getTotalTraffic());
                                    } else {
                                        hotspotApp.flowTraffic += trafficRankInfo.flowTraffic;
                                    }
                                }
                            } else {

                                if (removedApp != null) {
                                    if (isMobile) {
                                        removedApp.setMobiForegroundRx(removedApp.getMobiForegroundRx() + trafficRankInfo.getMobileTraffic());
                                        removedApp.setTotalTraffic(removedApp.getTotalTraffic() + trafficRankInfo.getTotalTraffic());
                                    } else {
                                        removedApp.flowTraffic += trafficRankInfo.flowTraffic;
                                    }
                                }
                            }
                            removeList.add(trafficRankInfo);
                        }
                    }
                }
                rankList.removeAll(removeList);

                // After the loop, each placeholder is added at the end of rankList only if its
                // summed value for the current mode is nonzero, in the order OS, removed, hotspot.
                if (isMobile) {

                    if (osApp != null && osApp.getTotalTraffic() != 0) {
                        rankList.add(osApp);
                    }

                    if (removedApp != null && removedApp.getTotalTraffic() != 0) {
                        rankList.add(removedApp);
                    }

                    if (hotspotApp != null && hotspotApp.getTotalTraffic() != 0) {
                        rankList.add(hotspotApp);
                    }
                } else {

                    if (osApp != null && osApp.flowTraffic != 0) {
                        rankList.add(osApp);
                    }

                    if (removedApp != null && removedApp.flowTraffic != 0) {
                        rankList.add(removedApp);
                    }

                    if (hotspotApp != null && hotspotApp.flowTraffic != 0) {
                        rankList.add(hotspotApp);
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the three placeholders in the fixed order that distributeTraffic expects, with labels
     * from string resources and osType set to 1, 2 and 3. Each call returns new entries whose
     * counters are zero, so sums start over whenever a new list is built.
     */
    public static List<TrafficRankInfo> createOsAAndRemoveList(Context context) {
        List<TrafficRankInfo> osApps = new ArrayList<>();

        TrafficRankInfo c;
        for (int i = 0; i < 3; i++) {
            c = new TrafficRankInfo();
            if (i == 0) {
                c.label = context.getResources().getString(R.string.data_usage_android_os);
                c.osType = 1;
            } else if (i == 1) {
                c.label = context.getResources().getString(R.string.data_usage_android_del);
                c.osType = 2;
            } else if (i == 2) {
                c.label = context.getResources().getString(R.string.data_usage_android_portable_hotspot);
                c.osType = 3;
            }
            osApps.add(c);
        }

        return osApps;
    }

    /**
     * A null list gives an empty map. If two entries share a package name, the later one wins.
     * Placeholders all have a null pname, so only the last of them stays, under the null key.
     */
    public static Map<String, TrafficRankInfo> listAsMap(List<TrafficRankInfo> mobileTrafficList) {
        Map<String, TrafficRankInfo> trafficRankInfoMap;

        if (mobileTrafficList != null) {
            trafficRankInfoMap = new HashMap<>(mobileTrafficList.size());

            for (int i = 0; i < mobileTrafficList.size(); i++) {
                TrafficRankInfo info = mobileTrafficList.get(i);
                // Throws NullPointerException if the list holds a null element.
                trafficRankInfoMap.put(info.getPname(), info);
            }
        } else {
            trafficRankInfoMap = new HashMap<>(0);
        }

        return trafficRankInfoMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field, since values are read
        // back by position. Booleans go in as bytes 1 or 0. timestamp comes from TimestampHolder.
        dest.writeString(this.pname);
        dest.writeLong(this.wifiForegroundRx);
        dest.writeLong(this.wifiForegroundTx);
        dest.writeLong(this.wifiBackgroundRx);
        dest.writeLong(this.wifiBackgroundTx);
        dest.writeLong(this.mobiForegroundRx);
        dest.writeLong(this.mobiForegroundTx);
        dest.writeLong(this.mobiBackgroundRx);
        dest.writeLong(this.mobiBackgroundTx);
        dest.writeLong(this.totalTraffic);
        dest.writeString(this.label);
        dest.writeByte(this.userApp ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.uid);
        dest.writeLong(this.timestamp);
        dest.writeLong(this.firstInstallTime);
        dest.writeString(this.versionName);
        dest.writeLong(this.flowTraffic);
        dest.writeLong(this.flowTotal);
        dest.writeInt(this.osType);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing one side without the
     * other shifts every later value.
     */
    protected TrafficRankInfo(Parcel in) {
        this.pname = in.readString();
        this.wifiForegroundRx = in.readLong();
        this.wifiForegroundTx = in.readLong();
        this.wifiBackgroundRx = in.readLong();
        this.wifiBackgroundTx = in.readLong();
        this.mobiForegroundRx = in.readLong();
        this.mobiForegroundTx = in.readLong();
        this.mobiBackgroundRx = in.readLong();
        this.mobiBackgroundTx = in.readLong();
        this.totalTraffic = in.readLong();
        this.label = in.readString();
        this.userApp = in.readByte() != 0;
        this.selected = in.readByte() != 0;
        this.uid = in.readInt();
        this.timestamp = in.readLong();
        this.firstInstallTime = in.readLong();
        this.versionName = in.readString();
        this.flowTraffic = in.readLong();
        this.flowTotal = in.readLong();
        this.osType = in.readInt();
    }

    /**
     * Android needs this static CREATOR field to rebuild the object from a Parcel.
     */
    public static final Parcelable.Creator<TrafficRankInfo> CREATOR = new Parcelable.Creator<TrafficRankInfo>() {
        @Override
        public TrafficRankInfo createFromParcel(Parcel source) {
            return new TrafficRankInfo(source);
        }

        @Override
        public TrafficRankInfo[] newArray(int size) {
            return new TrafficRankInfo[size];
        }
    };
}
