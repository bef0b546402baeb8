package unnamed;

import java.util.HashMap;

/**
 * A push for the push manager. Type 1: apps using much mobile data, type 2: apps using much data
 * in the background (both in appInfo by package); type 3: the Wi-Fi remark just connected, with
 * timestamp the stored speed and count the stored safety check result.
 */
public class AppInfoEvent {
    public int type;
    public HashMap<String, AppTrafficAlert> appInfo;
    public String remark;
    public long timestamp;
    public int count;

    public AppInfoEvent setType(int type) {
        this.type = type;
        return this;
    }

    public AppInfoEvent setAppInfo(HashMap<String, AppTrafficAlert> appInfo) {
        this.appInfo = appInfo;
        return this;
    }
}
