package unnamed;

/**
 * Closes the screens that subscribe to it, as after a language change.
 */
public class EventFinishActivity {
}
