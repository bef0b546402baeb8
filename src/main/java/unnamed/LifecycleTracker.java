package unnamed;

import android.app.Activity;

/**
 * Receives each activity's start, resume, pause and stop from ActivityLifecycleForwarder.
 */
public interface LifecycleTracker {
    void onLifecycle(Activity activity, Lifecycle.LifecycleState state);
}
