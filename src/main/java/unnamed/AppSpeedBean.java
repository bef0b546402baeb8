package unnamed;

/**
 * A running app whose download speed real-time protection samples: lastDownData and
 * lastRefreshTime are the previous reading. Sorted fastest first.
 */
public class AppSpeedBean implements Comparable<AppSpeedBean> {

    private String packageName;
    private long downSpeedLong;
    private long lastDownData;
    private long lastRefreshTime;
    private int showTimes;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getDownSpeedLong() {
        return downSpeedLong;
    }

    public void setDownSpeedLong(long downSpeedLong) {
        this.downSpeedLong = downSpeedLong;
    }

    public long getLastDownData() {
        return lastDownData;
    }

    public void setLastDownData(long lastDownData) {
        this.lastDownData = lastDownData;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    @Override
    public int compareTo(AppSpeedBean other) {
        return Long.compare(other.downSpeedLong, downSpeedLong);
    }
}
