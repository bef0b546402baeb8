/*
 * Keeps one process-wide list of lifecycle listeners, guarded by synchronizing on that list.
 * Listeners are added without duplicates, and the class can report whether every registered
 * listener is both stopped and left by the user, or whether none is registered at all.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ActivityStateTracker {
    private final static List<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    public static void addInterface(LifecycleListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeInterface(LifecycleListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * An empty list skips the loop and returns true, so having no listeners counts as all in the
     * background.
     */
    public static boolean isAllBackground() {
        synchronized (listeners) {
            for (LifecycleListener provider : listeners) {
                if (!(provider.isOnStopped() && provider.isOnUserLeaved())) {
                    return false;
                }
            }

            return true;
        }
    }

    public static boolean isAllDestoryed() {
        return listeners.size() == 0;
    }
}
