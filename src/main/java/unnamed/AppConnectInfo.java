package unnamed;

/**
 * Posted by NetworkProtectManager for the user app holding the most connections open.
 */
public class AppConnectInfo {

    private final String pName;
    private final String appName;
    private final int connect_count;

    public AppConnectInfo(String pName, String appName, int connect_count) {
        this.pName = pName;
        this.appName = appName;
        this.connect_count = connect_count;
    }

    public String getpName() {
        return pName;
    }

    public String getAppName() {
        return appName;
    }

    public int getConnect_count() {
        return connect_count;
    }
}
