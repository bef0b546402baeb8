package unnamed;

/**
 * An installed app that was cleaned before, as the clean history shows it: its cleaning record
 * (times, fastest download) with this month's traffic and whether it is on the ignore list.
 */
public class AppCleanInfo {

    private String pName;
    private String name;
    private String version;
    private long date;
    private boolean systemApp;
    private int uid;
    private long size;
    private boolean ignore;
    private long useData;
    private long maxDownloadSpeed;
    private long cleanTimes;
    private long lastRefreshTime;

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

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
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

    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    public long getUseData() {
        return useData;
    }

    public void setUseData(long useData) {
        this.useData = useData;
    }

    public long getMaxDownloadSpeed() {
        return maxDownloadSpeed;
    }

    /**
     * A record without a measured speed (null) counts as 0.
     */
    public void setMaxDownloadSpeed(Long maxDownloadSpeed) {
        this.maxDownloadSpeed = maxDownloadSpeed == null ? 0 : maxDownloadSpeed;
    }

    public long getCleanTimes() {
        return cleanTimes;
    }

    public void setCleanTimes(long cleanTimes) {
        this.cleanTimes = cleanTimes;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }
}
