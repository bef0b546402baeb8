package unnamed;

/**
 * An installed app with its traffic sampling state, as the network speed list and the app
 * details dialog show it. Speeds are bytes per second; rows sort by download plus upload speed,
 * fastest first.
 */
public class AppInfo implements Comparable<AppInfo> {

    private String pName;
    private String name;
    private String version;
    private long date;
    private boolean systemApp;
    private int uid;
    private long size;
    private boolean ignoreApp;
    private int tcpEstablishedCount;
    private int tcpListenCount;
    private long lastRefreshTime;
    private long lastDownData;
    private long lastUpData;
    private long downSpeedLong;
    private long upSpeedLong;
    private String downSpeed;
    private String upSpeed;

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    /**
     * 1 for a system app, 2 for a user app.
     */
    public int getType() {
        return systemApp ? 1 : 2;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isIgnoreApp() {
        return ignoreApp;
    }

    public void setIgnoreApp(boolean ignoreApp) {
        this.ignoreApp = ignoreApp;
    }

    public int getTcpEstablishedCount() {
        return tcpEstablishedCount;
    }

    public void setTcpEstablishedCount(int tcpEstablishedCount) {
        this.tcpEstablishedCount = tcpEstablishedCount;
    }

    public int getTcpListenCount() {
        return tcpListenCount;
    }

    public void setTcpListenCount(int tcpListenCount) {
        this.tcpListenCount = tcpListenCount;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public long getLastDownData() {
        return lastDownData;
    }

    public void setLastDownData(long lastDownData) {
        this.lastDownData = lastDownData;
    }

    public long getLastUpData() {
        return lastUpData;
    }

    public void setLastUpData(long lastUpData) {
        this.lastUpData = lastUpData;
    }

    public long getDownSpeedLong() {
        return downSpeedLong;
    }

    public void setDownSpeedLong(long downSpeedLong) {
        this.downSpeedLong = downSpeedLong;
    }

    public long getUpSpeedLong() {
        return upSpeedLong;
    }

    public void setUpSpeedLong(long upSpeedLong) {
        this.upSpeedLong = upSpeedLong;
    }

    public String getDownSpeed() {
        return downSpeed;
    }

    public void setDownSpeed(String downSpeed) {
        this.downSpeed = downSpeed;
    }

    public String getUpSpeed() {
        return upSpeed;
    }

    public void setUpSpeed(String upSpeed) {
        this.upSpeed = upSpeed;
    }

    @Override
    public int compareTo(AppInfo other) {
        return Long.compare(other.downSpeedLong + other.upSpeedLong, downSpeedLong + upSpeedLong);
    }
}
