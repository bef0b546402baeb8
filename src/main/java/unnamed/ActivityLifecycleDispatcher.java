package unnamed;

import android.app.Application;

/**
 * Holds the base of the activity lifecycle callbacks that an Application registers.
 */
public class ActivityLifecycleDispatcher {

    /**
     * Application.ActivityLifecycleCallbacks that subclasses fill in.
     */
    public abstract static class Callbacks implements Application.ActivityLifecycleCallbacks {
    }
}
