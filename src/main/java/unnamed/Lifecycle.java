package unnamed;

/**
 * The activity lifecycle points that ActivityLifecycleForwarder passes on.
 */
public class Lifecycle {

    public enum LifecycleState {
        START, RESUME, PAUSE, STOP
    }
}
