package unnamed;

/**
 * Posted by the remote service at each throttled repeating check (every 5 minutes or more); the
 * traffic monitor, the firewall auto-add and the device scanner run their periodic work on it.
 */
public class EventRepeatingCheck {
}
