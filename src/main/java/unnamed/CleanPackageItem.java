package unnamed;

/**
 * A gray-list app as its list shows it: the stored CLEAN_GRAY_APP_INFO values with the app's
 * name and traffic. toStop 0 means the app is stopped on boosts, 1 that it is left alone.
 */
public class CleanPackageItem {

    private String pName;
    private String name;
    private long useData;
    private long cleanTimes;
    private Long maxDownloadSpeed = 0L;
    private int toStop;
    private boolean alredyRead;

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

    public long getUseData() {
        return useData;
    }

    public void setUseData(long useData) {
        this.useData = useData;
    }

    public long getCleanTimes() {
        return cleanTimes;
    }

    public void setCleanTimes(long cleanTimes) {
        this.cleanTimes = cleanTimes;
    }

    public Long getMaxDownloadSpeed() {
        return maxDownloadSpeed;
    }

    public void setMaxDownloadSpeed(Long maxDownloadSpeed) {
        this.maxDownloadSpeed = maxDownloadSpeed == null ? 0L : maxDownloadSpeed;
    }

    public int getToStop() {
        return toStop;
    }

    public void setToStop(int toStop) {
        this.toStop = toStop;
    }

    public boolean isAlredyRead() {
        return alredyRead;
    }

    public void setAlredyRead(boolean alredyRead) {
        this.alredyRead = alredyRead;
    }
}
