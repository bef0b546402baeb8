package unnamed;

/**
 * One row of the Wi-Fi list: a scan result, with the values stored for that network (WifiRecord)
 * when it was used before; stored values that are missing read as 0. type 1 is a saved secured
 * network, 2 an open one, 3 another secured one; label rows only carry labelText. Within a group
 * the current network (title) comes first, then the strongest signal.
 */
public class WifiNetworkInfo implements Comparable<WifiNetworkInfo> {

    private String ssid;
    private String bssid;
    private int type;
    private int status;
    private boolean title;
    private boolean isLabel;
    private String labelText;
    private int level;
    private int encryptionMode;
    private String frequency;
    private boolean savePassword;
    private String passWord;
    private long historySpeed;
    private long historySpeedTime;
    private int safeTestResult;
    private long safeTestTime;
    private long lastConnectTime;
    private int connectTimes;
    private double latitude;
    private double longitude;
    private Integer lastConnectState;
    private Integer lastEncryptionMode;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isTitle() {
        return title;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }

    public boolean isLabel() {
        return isLabel;
    }

    public void setIsLabel(boolean isLabel) {
        this.isLabel = isLabel;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getEncryptionMode() {
        return encryptionMode;
    }

    public void setEncryptionMode(int encryptionMode) {
        this.encryptionMode = encryptionMode;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public boolean isSavePassword() {
        return savePassword;
    }

    public void setSavePassword(boolean savePassword) {
        this.savePassword = savePassword;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public long getHistorySpeed() {
        return historySpeed;
    }

    public void setHistorySpeed(Long historySpeed) {
        this.historySpeed = historySpeed == null ? 0 : historySpeed;
    }

    public long getHistorySpeedTime() {
        return historySpeedTime;
    }

    public void setHistorySpeedTime(Long historySpeedTime) {
        this.historySpeedTime = historySpeedTime == null ? 0 : historySpeedTime;
    }

    public int getSafeTestResult() {
        return safeTestResult;
    }

    public void setSafeTestResult(Integer safeTestResult) {
        this.safeTestResult = safeTestResult == null ? 0 : safeTestResult;
    }

    public long getSafeTestTime() {
        return safeTestTime;
    }

    public void setSafeTestTime(Long safeTestTime) {
        this.safeTestTime = safeTestTime == null ? 0 : safeTestTime;
    }

    public long getLastConnectTime() {
        return lastConnectTime;
    }

    public void setLastConnectTime(Long lastConnectTime) {
        this.lastConnectTime = lastConnectTime == null ? 0 : lastConnectTime;
    }

    public int getConnectTimes() {
        return connectTimes;
    }

    public void setConnectTimes(Integer connectTimes) {
        this.connectTimes = connectTimes == null ? 0 : connectTimes;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude == null ? 0 : latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude == null ? 0 : longitude;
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

    @Override
    public int compareTo(WifiNetworkInfo other) {
        if (title != other.title) {
            return title ? -1 : 1;
        }
        return other.level - level;
    }
}
