package com.fentedex.netmaster.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DataUtils;

/**
 * Row of SCREEN_LOCK_TRAFFIC_INFO (ScreenLockTrafficInfoDao): a traffic series of one package for
 * one data type, laid out like TrafficInfo (60 dots, 24 hours, 31 days).
 */
public class ScreenLockTrafficInfo extends DataUtils {

    /**
     * A counter recorded per package while the firewall runs: its type is the row's dataType and
     * its value the running total read from the package's NetControlInfo.
     */
    public static abstract class TrafficDimension {
        private final int type;

        TrafficDimension(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public abstract long getValue(NetControlInfo info);
    }

    /**
     * Type 1: background mobile bytes, the series VpnManager compares with "lock_app_data_size".
     */
    public static final TrafficDimension[] dimensions = new TrafficDimension[]{
            new TrafficDimension(1) {
                @Override
                public long getValue(NetControlInfo info) {
                    return info.getBg_mobile_data_total();
                }
            }
    };

    private Long id;
    private String pname;
    private int dataType;
    private long preTime;
    private long preValue;
    private int dotNum;
    private String dots;
    private String hours;
    private String days;

    public ScreenLockTrafficInfo() {
    }

    public ScreenLockTrafficInfo(Long id, String pname, int dataType, long preTime, long preValue,
                                 int dotNum, String dots, String hours, String days) {
        this.id = id;
        this.pname = pname;
        this.dataType = dataType;
        this.preTime = preTime;
        this.preValue = preValue;
        this.dotNum = dotNum;
        this.dots = dots;
        this.hours = hours;
        this.days = days;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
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
     * Keyed by package name followed by data type, e.g. "com.example1" for type 1.
     */
    public static Map<String, ScreenLockTrafficInfo> listAsMap(List<ScreenLockTrafficInfo> infos) {
        Map<String, ScreenLockTrafficInfo> map = new HashMap<String, ScreenLockTrafficInfo>();
        if (infos != null) {
            for (ScreenLockTrafficInfo info : infos) {
                if (info != null) {
                    map.put(info.getPname() + info.getDataType(), info);
                }
            }
        }
        return map;
    }
}
