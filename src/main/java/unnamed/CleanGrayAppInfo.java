/*
 * Holds per-package clean statistics like CleanAppInfo, extended with a toStop value and an
 * alreadyRead flag. The package name and toStop can be set only through the six-argument
 * constructor, since neither has a setter; the other fields have getters and setters.
 */
package unnamed;

public class CleanGrayAppInfo {
    private String packageName;
    private long cleanTimes;
    /**
     * The boxed types here and below can be null, unlike cleanTimes, which is 0 when the
     * no-argument constructor is used.
     */
    private Long maxDownloadSpeed;
    private Long lastBoostTime;
    private Integer toStop;
    private Boolean alreadyRead; // 是否已经读过提醒

    public CleanGrayAppInfo() {
    }



    public CleanGrayAppInfo(String packageName, long cleanTimes, Long maxDownloadSpeed,
                            Long lastBoostTime, Integer toStop, Boolean alreadyRead) {
        this.packageName = packageName;
        this.cleanTimes = cleanTimes;
        this.maxDownloadSpeed = maxDownloadSpeed;
        this.lastBoostTime = lastBoostTime;
        this.toStop = toStop;
        this.alreadyRead = alreadyRead;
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

    public Integer getToStop() {
        return toStop;
    }



    public Boolean getAlreadyRead() {
        return alreadyRead;
    }

    public void setAlreadyRead(Boolean alreadyRead) {
        this.alreadyRead = alreadyRead;
    }

    @Override
    public String toString() {
        return "CleanGrayAppInfo{" +
                "pname='" + packageName + '\'' +
                ", cleanTimes=" + cleanTimes +
                ", maxDownloadSpeed=" + maxDownloadSpeed +
                ", lastBoostTime=" + lastBoostTime +
                ", toStop=" + toStop +
                ", alreadyRead=" + alreadyRead +
                '}';
    }
}
