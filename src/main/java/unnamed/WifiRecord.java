package unnamed;

/**
 * A saved Wi-Fi network, one row of WIFI_CONFIGURATION_BEAN (WifiConfigurationBeanDao), keyed by
 * BSSID. Rows are written through CoreContentProvider by WifiConfigManager and read back with
 * WifiConfigDao. Every column may be null.
 */
public class WifiRecord {

    private String rSSID;
    private String ssid;
    private String passWord;
    private Integer connectTimes;
    private Long historySpeed;
    private Long historySpeedTime;
    private Integer safeTestResult;
    private Long safeTestTime;
    private String frequency;
    private Long lastConnectTime;
    private Long lastDayConnectTime;
    private Boolean isCommonWifi;
    private Double latitude;
    private Double longitude;
    private Integer uploadflag;
    private Integer connected;
    private Integer status;
    private Boolean shared;
    private Integer securityType;
    private Integer lastConnectState;
    private Integer lastEncryptionMode;

    public WifiRecord(String rSSID, String ssid, String passWord, Integer connectTimes,
                      Long historySpeed, Long historySpeedTime, Integer safeTestResult,
                      Long safeTestTime, String frequency, Long lastConnectTime,
                      Long lastDayConnectTime, Boolean isCommonWifi, Double latitude,
                      Double longitude, Integer uploadflag, Integer connected, Integer status,
                      Boolean shared, Integer securityType, Integer lastConnectState,
                      Integer lastEncryptionMode) {
        this.rSSID = rSSID;
        this.ssid = ssid;
        this.passWord = passWord;
        this.connectTimes = connectTimes;
        this.historySpeed = historySpeed;
        this.historySpeedTime = historySpeedTime;
        this.safeTestResult = safeTestResult;
        this.safeTestTime = safeTestTime;
        this.frequency = frequency;
        this.lastConnectTime = lastConnectTime;
        this.lastDayConnectTime = lastDayConnectTime;
        this.isCommonWifi = isCommonWifi;
        this.latitude = latitude;
        this.longitude = longitude;
        this.uploadflag = uploadflag;
        this.connected = connected;
        this.status = status;
        this.shared = shared;
        this.securityType = securityType;
        this.lastConnectState = lastConnectState;
        this.lastEncryptionMode = lastEncryptionMode;
    }

    public String getRSSID() {
        return rSSID;
    }

    public void setRSSID(String rSSID) {
        this.rSSID = rSSID;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public Integer getConnectTimes() {
        return connectTimes;
    }

    public void setConnectTimes(Integer connectTimes) {
        this.connectTimes = connectTimes;
    }

    public Long getHistorySpeed() {
        return historySpeed;
    }

    public void setHistorySpeed(Long historySpeed) {
        this.historySpeed = historySpeed;
    }

    public Long getHistorySpeedTime() {
        return historySpeedTime;
    }

    public void setHistorySpeedTime(Long historySpeedTime) {
        this.historySpeedTime = historySpeedTime;
    }

    public Integer getSafeTestResult() {
        return safeTestResult;
    }

    public void setSafeTestResult(Integer safeTestResult) {
        this.safeTestResult = safeTestResult;
    }

    public Long getSafeTestTime() {
        return safeTestTime;
    }

    public void setSafeTestTime(Long safeTestTime) {
        this.safeTestTime = safeTestTime;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public Long getLastConnectTime() {
        return lastConnectTime;
    }

    public void setLastConnectTime(Long lastConnectTime) {
        this.lastConnectTime = lastConnectTime;
    }

    public Long getLastDayConnectTime() {
        return lastDayConnectTime;
    }

    public void setLastDayConnectTime(Long lastDayConnectTime) {
        this.lastDayConnectTime = lastDayConnectTime;
    }

    public Boolean getIsCommonWifi() {
        return isCommonWifi;
    }

    public void setIsCommonWifi(Boolean isCommonWifi) {
        this.isCommonWifi = isCommonWifi;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getUploadflag() {
        return uploadflag;
    }

    public void setUploadflag(Integer uploadflag) {
        this.uploadflag = uploadflag;
    }

    public Integer getConnected() {
        return connected;
    }

    public void setConnected(Integer connected) {
        this.connected = connected;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Boolean getShared() {
        return shared;
    }

    public void setShared(Boolean shared) {
        this.shared = shared;
    }

    public Integer getSecurityType() {
        return securityType;
    }

    public void setSecurityType(Integer securityType) {
        this.securityType = securityType;
    }

    public Integer getLastConnectState() {
        return lastConnectState;
    }

    public void setLastConnectState(Integer lastConnectState) {
        this.lastConnectState = lastConnectState;
    }

    public Integer getLastEncryptionMode() {
        return lastEncryptionMode;
    }

    public void setLastEncryptionMode(Integer lastEncryptionMode) {
        this.lastEncryptionMode = lastEncryptionMode;
    }
}
