package com.fentedex.netmaster.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DataUtils;

/**
 * Row of TRAFFIC_INFO (TrafficInfoDao), one per key: a package name alone, or with "/mobile" or
 * "/total/background". preTime and preValue are the last sample, dots the last 60 deltas, hours
 * the 24 hourly sums of the current day and days the 31 daily sums before it, all pipe-separated.
 */
public class TrafficInfo extends DataUtils {

    private String pname;
    private long preTime;
    private long preValue;
    private int dotNum;
    private String dots;
    private String hours;
    private String days;

    public TrafficInfo() {
    }

    public TrafficInfo(String pname) {
        this.pname = pname;
    }

    public TrafficInfo(String pname, long preTime, long preValue, int dotNum, String dots,
                       String hours, String days) {
        this.pname = pname;
        this.preTime = preTime;
        this.preValue = preValue;
        this.dotNum = dotNum;
        this.dots = dots;
        this.hours = hours;
        this.days = days;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public long getPreTime() {
        return preTime;
    }

    public void setPreTime(long preTime) {
        this.preTime = preTime;
    }

    public long getPreValue() {
        return preValue;
    }

    public void setPreValue(long preValue) {
        this.preValue = preValue;
    }

    public int getDotNum() {
        return dotNum;
    }

    public void setDotNum(int dotNum) {
        this.dotNum = dotNum;
    }

    public String getDots() {
        return dots;
    }

    public void setDots(String dots) {
        this.dots = dots;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    /**
     * Keyed by pname; a later row with the same key replaces an earlier one.
     */
    public static Map<String, TrafficInfo> listAsMap(List<TrafficInfo> infos) {
        Map<String, TrafficInfo> map = new HashMap<String, TrafficInfo>();
        if (infos != null) {
            for (TrafficInfo info : infos) {
                if (info != null) {
                    map.put(info.getPname(), info);
                }
            }
        }
        return map;
    }

    /**
     * Traffic of the last dayCount days, today included: the 24 hour slots plus the last
     * dayCount - 1 day entries. 0 when dayCount is not positive.
     */
    public static long getValueOfDay(TrafficInfo info, int dayCount) {
        if (info == null || dayCount <= 0) {
            return 0;
        }
        long value = DataAsLong(info.getHours(), 24);
        List<Long> daysList = dataAsList(info.getDays(), 31);
        int size = daysList.size();
        int minus = Math.min(dayCount - 1, size);
        for (int i = 1; i <= minus; i++) {
            value += daysList.get(size - i);
        }
        return value;
    }

    /**
     * Same sum over perDay.size() days, today at index 0 and i days back at index i. Each day's
     * bytes are also added into perDay, so that one list collects the totals of many rows.
     */
    public static long getValueOfDay(TrafficInfo info, List<Long> perDay) {
        return getValueOfDayForDeleteApp(info, 0, perDay);
    }

    /**
     * For a row last updated lostDays ago: its hours belong to perDay index lostDays and its day
     * entries to the indexes after it. Days past the end of perDay are left out.
     */
    public static long getValueOfDayForDeleteApp(TrafficInfo info, int lostDays, List<Long> perDay) {
        if (info == null || perDay == null || lostDays < 0) {
            return 0;
        }
        long value = 0;
        List<Long> daysList = dataAsList(info.getDays(), 31);
        int size = daysList.size();
        for (int index = lostDays, back = 0; index < perDay.size(); index++, back++) {
            long bytes;
            if (back == 0) {
                bytes = DataAsLong(info.getHours(), 24);
            } else if (back <= size) {
                bytes = daysList.get(size - back);
            } else {
                break;
            }
            perDay.set(index, perDay.get(index) + bytes);
            value += bytes;
        }
        return value;
    }

    /**
     * The bytes of the row's last day, which stay in its hour slots once the app is removed.
     */
    public static long dataForDeleteApp(TrafficInfo info) {
        return info == null ? 0 : DataAsLong(info.getHours(), 24);
    }
}
