package unnamed;

/**
 * Names under which TrafficRecordUpdater stores the traffic that network stats count for no
 * installed app: ALL_TRAFFIC for apps since removed (uid -4), MOBILE_TRAFFIC_ALL for tethered
 * clients (uid -5). Neither resolves as a package, so the traffic ranking folds them into its
 * "removed apps" and "portable hotspot" rows; the hotspot name holds AppKeyType.HOTSPOT_KEY.
 */
public class TrafficConstants {
    public static final String ALL_TRAFFIC = "uid_removed";
    public static final String MOBILE_TRAFFIC_ALL = "uid_" + AppKeyType.HOTSPOT_KEY;
}
