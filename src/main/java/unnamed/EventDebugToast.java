package unnamed;

/**
 * A debug request to show the rating toast on the home screen.
 */
public class EventDebugToast {
}
