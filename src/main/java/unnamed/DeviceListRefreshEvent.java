package unnamed;

/**
 * A device of the traffic rank list was opened; position is its index in the list.
 */
public class DeviceListRefreshEvent {
    public int position;

    public DeviceListRefreshEvent(int position) {
        this.position = position;
    }
}
