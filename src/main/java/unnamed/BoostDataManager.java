/*
 * Collects boost-data requests from any number of callers, sends one remote request event, and
 * delivers the single reply to every caller waiting at that moment. Waiting callbacks sit in a
 * list guarded by the class lock. A reply that arrives through the event bus notifies them with
 * the app list and percent. If three seconds pass first, the timeout notifies them with null and
 * -1 instead. The singleton registers itself with the event bus when it is constructed.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.os.Handler;

import com.fentedex.netmaster.beans.BatterySaverAppBean;
import com.fentedex.netmaster.eventbus.message.EventGetBoostData;
import com.fentedex.netmaster.eventbus.message.EventReturnBoostData;

import java.util.ArrayList;
import java.util.List;

public class BoostDataManager {

    private static BoostDataManager instance;

    public interface BoostCallback {
        void onUpdate(List<BatterySaverAppBean> list, int percent);
    }

    private List<BoostCallback> callbacks = new ArrayList<>();

    private int boostPercent = 0;
    private List<BatterySaverAppBean> appList = new ArrayList<BatterySaverAppBean>();
    private boolean requesting = false;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * singleton, so the first getInstance call must happen on a thread that has one.
     */
    private Handler handler = new Handler();
    // Notifies all waiting callbacks with an empty result when no data arrived in time
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (BoostDataManager.class) {
                requesting = false;
                for (BoostCallback callback : callbacks) {
                    // Failure is signalled as a null list and -1 percent, and clearing the list
                    // means each queued callback fires at most once per request.
                    callback.onUpdate(null, -1);
                }
                callbacks.clear();
            }
        }
    };

    private BoostDataManager() {
        EventBus.getDefault().register(this);
    }

    public static BoostDataManager getInstance() {
        if (instance == null) {
            synchronized (BoostDataManager.class) {
                if (instance == null) {
                    instance = new BoostDataManager();
                }
            }
        }
        return instance;
    }

    public void onEventMainThread(EventReturnBoostData event) {
        // Results are stored before callbacks run, so getBoostPercent already returns the new
        // value inside onUpdate.
        boostPercent = event.count;
        appList = event.apps;
        synchronized (BoostDataManager.class) {
            requesting = false;
            for (BoostCallback callback : callbacks) {
                callback.onUpdate(appList, boostPercent);
            }
            callbacks.clear();
            // Cancelling the pending timeout stops the same callbacks from being told about a
            // failure after this success.
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    public int getBoostPercent() {
        return boostPercent;
    }

    public void registerCallback(BoostCallback callback) {
        synchronized (BoostDataManager.class) {
            // Null and duplicate callbacks are ignored, so a caller that asks twice during one
            // request is notified once.
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void unregisterCallback(BoostCallback callback) {
        synchronized (BoostDataManager.class) {
            if (callback != null && callbacks.contains(callback)) {
                callbacks.remove(callback);
            }
        }
    }

    /**
     * Reset to false whenever a new request starts. While a request is in flight and this is true,
     * each further getBoostData call posts the request again and restarts the three-second
     * timeout.
     */
    boolean needsRefresh = false;

    public void getBoostData(BoostCallback callback) {
        registerCallback(callback);
        if (!requesting) {
            needsRefresh = false;
            requesting = true;
            // Any stale timeout is removed so only one 3000 ms timer runs per request.
            handler.removeCallbacks(timeoutRunnable);
            // The first request of a round is posted with true; repeats while requesting are
            // posted with false.
            StickyEvent.postRemote(new EventGetBoostData(), true);
            handler.postDelayed(timeoutRunnable, 3000L);
        } else {
            if (needsRefresh) {
                StickyEvent.postRemote(new EventGetBoostData(), false);
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, 3000L);
            }
        }
    }
}
