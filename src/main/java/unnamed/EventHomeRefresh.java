package unnamed;

/**
 * Asks the home screen to reload its network state, as after a Wi-Fi check.
 */
public class EventHomeRefresh {
}
