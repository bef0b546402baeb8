/*
 * Relays activity lifecycle callbacks from ActivityLifecycleDispatcher to a LifecycleTracker,
 * mapping started, resumed, paused and stopped to the matching LifecycleState. Resume and pause
 * are also passed to a ForegroundListener, whose calls take no activity argument.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

class ActivityLifecycleForwarder extends ActivityLifecycleDispatcher.Callbacks {

    private final LifecycleTracker lifecycleTracker;
    private final ForegroundListener foregroundListener;

    public ActivityLifecycleForwarder(LifecycleTracker lifecycleTracker, ForegroundListener foregroundListener) {
        this.lifecycleTracker = lifecycleTracker;
        this.foregroundListener = foregroundListener;
    }

    /**
     * Create, save-state and destroy callbacks are ignored, so the tracker never receives those
     * events.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // do nothing
    }

    @Override
    public void onActivityStarted(Activity activity) {
        lifecycleTracker.onLifecycle(activity, Lifecycle.LifecycleState.START);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        lifecycleTracker.onLifecycle(activity, Lifecycle.LifecycleState.RESUME);
        // On both resume and pause the tracker records the state before the foreground listener is
        // called.
        foregroundListener.onActivityResumed();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        lifecycleTracker.onLifecycle(activity, Lifecycle.LifecycleState.PAUSE);
        foregroundListener.onActivityPaused();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        lifecycleTracker.onLifecycle(activity, Lifecycle.LifecycleState.STOP);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // do nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        //do nothing
    }
}
