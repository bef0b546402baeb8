package unnamed;

import java.util.HashMap;

/**
 * What one notification of PushToolsManager.showPushToolsBar shows; each push type fills only
 * the fields it uses.
 */
public class AppTrafficInfo {

    private int pushType;
    private String pName;
    private String trafficTopAppName;
    private int backTrafficTop;
    private int connectCount;
    private String strSSID;
    private int fUsedPercent;
    private long lSubplus;
    private long lTodayFlow;
    private HashMap<Integer, AppTrafficRecord> map;

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getTrafficTopAppName() {
        return trafficTopAppName;
    }

    public void setTrafficTopAppName(String trafficTopAppName) {
        this.trafficTopAppName = trafficTopAppName;
    }

    public int getBackTrafficTop() {
        return backTrafficTop;
    }

    public void setBackTrafficTop(int backTrafficTop) {
        this.backTrafficTop = backTrafficTop;
    }

    public int getConnectCount() {
        return connectCount;
    }

    public void setConnectCount(int connectCount) {
        this.connectCount = connectCount;
    }

    public String getStrSSID() {
        return strSSID;
    }

    public void setStrSSID(String strSSID) {
        this.strSSID = strSSID;
    }

    public int getfUsedPercent() {
        return fUsedPercent;
    }

    public void setfUsedPercent(int fUsedPercent) {
        this.fUsedPercent = fUsedPercent;
    }

    public long getlSubplus() {
        return lSubplus;
    }

    public void setlSubplus(long lSubplus) {
        this.lSubplus = lSubplus;
    }

    public void setlTodayFlow(long lTodayFlow) {
        this.lTodayFlow = lTodayFlow;
    }

    public HashMap<Integer, AppTrafficRecord> getMap() {
        return map;
    }

    public void setMap(HashMap<Integer, AppTrafficRecord> map) {
        this.map = map;
    }
}
