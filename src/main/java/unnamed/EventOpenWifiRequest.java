package unnamed;

/**
 * Asks the Wi-Fi list to switch Wi-Fi on, posted with the switch to that tab.
 */
public class EventOpenWifiRequest {
}
