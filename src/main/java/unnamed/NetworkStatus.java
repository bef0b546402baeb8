package unnamed;

import com.fentedex.netmaster.beans.CpuInfoMapBean;

/**
 * What the notification toolbar shows: network type (0 none, 1 Wi-Fi, 2 mobile), Wi-Fi or mobile
 * state, devices, speeds in bytes per second and the CPU reading.
 */
public class NetworkStatus {
    private int networkType;
    private int wifiState;
    private int mobiStat;
    private String ispName;
    private String ssid;
    private int devices;
    private int devicesProtectCount;
    private long downloadSpeed;
    private long uploadSpeed;
    private CpuInfoMapBean cpuInfoMapBean;

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setWifiState(int wifiState) {
        this.wifiState = wifiState;
    }

    public void setMobiStat(int mobiStat) {
        this.mobiStat = mobiStat;
    }

    public void setIspName(String ispName) {
        this.ispName = ispName;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getDevices() {
        return devices;
    }

    public void setDevices(int devices) {
        this.devices = devices;
    }

    public void setDevicesProtectCount(int devicesProtectCount) {
        this.devicesProtectCount = devicesProtectCount;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public long getUploadSpeed() {
        return uploadSpeed;
    }

    public void setUploadSpeed(long uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public CpuInfoMapBean getCpuInfoMapBean() {
        return cpuInfoMapBean;
    }

    public void setCpuInfoMapBean(CpuInfoMapBean cpuInfoMapBean) {
        this.cpuInfoMapBean = cpuInfoMapBean;
    }
}
