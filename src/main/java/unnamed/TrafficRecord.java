/*
 * Stores one package's traffic history, with hourly and daily usage kept as pipe-separated
 * strings, and converts lists of records into maps keyed by package name. It extends DataUtils so
 * getValueOfDay can call dataAsList directly to parse those strings. getValueOfDay adds the 24
 * hourly values to the most recent daily values to give a total covering dayOfMonth days.
 */
package unnamed;

import com.fentedex.netmaster.domain.TrafficInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficRecord extends DataUtils {

    private String packageName;
    private long preTime;
    private long preValue;
    private int dotNum;
    private String dots;
    private String hours;
    private String days;

    public TrafficRecord() {
    }

    public TrafficRecord(String packageName, long preTime, long preValue, int dotNum, String dots,
                         String hours, String days) {
        this.packageName = packageName;
        this.preTime = preTime;
        this.preValue = preValue;
        this.dotNum = dotNum;
        this.dots = dots;
        this.hours = hours;
        this.days = days;
    }

    public String getPname() {
        return packageName;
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
     * A null list gives an empty map. A later record with the same package name replaces an
     * earlier one, and if any step throws, the entries added so far are returned.
     */
    public static Map<String, TrafficRecord> listAsMap(List<TrafficRecord> usages) {
        Map<String, TrafficRecord> map = new HashMap<String, TrafficRecord>();
        if (usages != null) {
            try {
                for (int i = 0; i < usages.size(); i++) {
                    TrafficRecord du = usages.get(i);
                    map.put(du.getPname(), du);
                }
            } catch (Exception e) {
            }
        }

        return map;
    }

    /**
     * Uses the same keying and error handling as listAsMap, but copies each record's fields into a
     * new TrafficInfo in constructor order.
     */
    public static Map<String, TrafficInfo> listAsTrafficMap(List<TrafficRecord> usages) {
        Map<String, TrafficInfo> map = new HashMap<String, TrafficInfo>();
        if (usages != null) {
            try {
                for (int i = 0; i < usages.size(); i++) {
                    TrafficRecord record = usages.get(i);
                    TrafficInfo du = new TrafficInfo(record.getPname(),
                            record.getPreTime(),
                            record.getPreValue(),
                            record.getDotNum(),
                            record.getDots(),
                            record.getHours(),
                            record.getDays());
                    map.put(du.getPname(), du);
                }
            } catch (Exception e) {
            }
        }

        return map;
    }

    /**
     * Returns 0 unless dayofMonth is positive. A non-null hours string contributes 24 parsed
     * entries, with missing or bad ones counted as 0.
     */
    public static long getValueOfDay(TrafficRecord du, int dayofMonth) {
        long value = 0l;
        if (dayofMonth > 0) {
            // 统计当天24小时的流量
            List<Long> hoursList = dataAsList(du.getHours(), 24);
            for (long h : hoursList) {
                value += h;
            }
            // Adds the last dayofMonth - 1 daily entries, counted from the end: for day 3 that is
            // entries 30 and 29 of the 31. The count is capped at the list size, so a null days
            // string, which parses to an empty list, adds nothing.
            int minus = dayofMonth - 1;
            if (minus > 0) {
                List<Long> daysList = dataAsList(du.getDays(), 31);
                int size = daysList.size();
                minus = minus > size ? size : minus;

                for (int i = 1; i <= minus; i++) {
                    value += daysList.get(size - i);
                }
            }
        }

        return value;
    }
}
