package unnamed;

/**
 * Mobile traffic totals posted by TrafficMonitor: today in mobileBytes, this week in wifiBytes,
 * this month in otherBytes.
 */
public class FlowCounter {
    public long mobileBytes;
    public long wifiBytes;
    public long otherBytes;
}
