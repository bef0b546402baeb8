package unnamed;

/**
 * The network a device list belongs to, told how many devices are online on it.
 */
public interface OnlineCounter {
    String getSSID();

    void setOnlineCount(int count);
}
