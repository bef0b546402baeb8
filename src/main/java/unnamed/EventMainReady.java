package unnamed;

/**
 * MainActivity is up; the guide screens close on it.
 */
public class EventMainReady {
}
