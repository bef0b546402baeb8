package unnamed;

/**
 * The location permission for the Wi-Fi list was granted.
 */
public class EventPermissionGranted {
}
