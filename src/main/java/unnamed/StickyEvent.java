package unnamed;

import android.os.Parcelable;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import de.greenrobot.event.EventBus;

/**
 * An event bound for the app's other process. Posted on this process's EventBus, it is taken up
 * by the service that holds the binder there (LocalService in the app's process,
 * WifiRemoteService in the remote one), which hands {@link #event} over ParcelableTransfer; the
 * other side posts it on its own bus, sticky when {@link #sticky} is set.
 */
public class StickyEvent {

    /**
     * The last sticky event of each type sent over, replayed to a side that connects later.
     */
    private static final Map<Class<?>, Parcelable> stickyEvents = new ConcurrentHashMap<Class<?>, Parcelable>();

    public boolean sticky;
    public Parcelable event;

    public StickyEvent(Parcelable event) {
        this(event, false);
    }

    public StickyEvent(Parcelable event, boolean sticky) {
        this.event = event;
        this.sticky = sticky;
        if (sticky) {
            stickyEvents.put(event.getClass(), event);
        }
    }

    /**
     * Marks the event sticky for the other side and returns it, so it can be posted in one line.
     */
    public StickyEvent sticky() {
        this.sticky = true;
        stickyEvents.put(event.getClass(), event);
        return this;
    }

    /**
     * Sends the event to the other process only.
     */
    public static void postRemote(Parcelable event, boolean sticky) {
        EventBus.getDefault().post(new StickyEvent(event, sticky));
    }

    /**
     * Posts the event on this process's bus (sticky when asked) and sends it to the other process.
     */
    public static void postRemoteAndLoal(Parcelable event, boolean sticky) {
        if (sticky) {
            EventBus.getDefault().postSticky(event);
        } else {
            EventBus.getDefault().post(event);
        }
        postRemote(event, sticky);
    }

    /**
     * Replays the sticky events sent so far to a newly connected other side. A failed transact
     * stops the replay; the peer is gone.
     */
    public static void sendStickyEvents(ParcelableTransfer transfer) {
        if (transfer == null) {
            return;
        }
        try {
            for (Parcelable event : stickyEvents.values()) {
                transfer.transact(true, event);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
