package unnamed;

/**
 * Asks the remote service to show the network protection notification for a connection.
 */
public class EventShowProtectNotification {
    public String connectName;

    public EventShowProtectNotification(String connectName) {
        this.connectName = connectName;
    }
}
