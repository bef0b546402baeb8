/*
 * Plain holder for per-package clean statistics: a package name fixed at construction, a primitive
 * clean count, and nullable Long fields for max download speed and last boost time.
 */
package unnamed;

public class CleanAppInfo {

    private String packageName;
    private long cleanTimes;
    private Long maxDownloadSpeed;
    private Long lastBoostTime;

    /**
     * Leaves packageName null and cleanTimes 0, and no setter exists to change packageName
     * afterwards.
     */
    public CleanAppInfo() {
    }

    public CleanAppInfo(String packageName, long cleanTimes, Long maxDownloadSpeed,
                        Long lastBoostTime) {
        this.packageName = packageName;
        this.cleanTimes = cleanTimes;
        this.maxDownloadSpeed = maxDownloadSpeed;
        this.lastBoostTime = lastBoostTime;
    }

    public String getPname() {
        return packageName;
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
        this.maxDownloadSpeed = maxDownloadSpeed;
    }

    public Long getLastBoostTime() {
        return lastBoostTime;
    }

    public void setLastBoostTime(Long lastBoostTime) {
        this.lastBoostTime = lastBoostTime;
    }
}
