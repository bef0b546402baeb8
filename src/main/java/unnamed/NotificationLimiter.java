/*
 * Posts notifications and, on Android N and later, limits how many stay shown and for how long.
 * pendingIds lists shown ids oldest first, and when a post would exceed the server-set maximum the
 * oldest ones are cancelled. A delayed handler message whose what is the id cancels it after the
 * server-set time. A broadcast receiver drops an id from both when a click or cancel action
 * arrives, and recycle unregisters that receiver.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * 不同的notificationId使用频率
 * 最大显示数量
 */
public class NotificationLimiter {
    private final Context context;
    /**
     * Both limits and the receiver are active only from API 24; below that, postNotify just posts.
     */
    private final boolean receiverEnabled;
    private NotificationManager notificationManager;

    final ArrayList<Integer> pendingIds = new ArrayList<Integer>();

    private LimitReceiver receiver;

    public NotificationLimiter(Context context) {
        this.context = context;
        receiverEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        if (receiverEnabled) {
            receiver = new LimitReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fentedex.netmaster.notification_clicked");
            filter.addAction("com.fentedex.netmaster.notification_cancel");
            this.context.registerReceiver(receiver, filter);
        }
    }


    public NotificationCompat.Builder getNotiBuilder() {
        // Uses the same channel id that postNotify creates on Android O and later.
        return new NotificationCompat.Builder(context, "Network Master Push");
    }

    public void recycle() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
    }

    public void postNotify(int notificationId, Notification noti) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("Network Master Push",
                    "Network Master Push", NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                // Runs on every post; creating a channel again with an existing id is allowed.
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        if (receiverEnabled) {
            int max = ServerConfig.getNotifyLimitMax(context, true);
            if (max > 0) {
                // Removing the id first moves a re-posted id to the newest slot. With max 3 and
                // [4, 7, 9], posting 12 cancels 4 and gives [7, 9, 12], while reposting 7 gives
                // [4, 9, 7].
                pendingIds.remove(Integer.valueOf(notificationId));
                while (pendingIds.size() >= max) {
                    // cancelNotification removes the oldest id from the list, which is what
                    // shrinks it so the loop can end.
                    cancelNotification(pendingIds.get(0), "MAX_" + max);
                }
                pendingIds.add(Integer.valueOf(notificationId));
            }

            long timeMS = ServerConfig.getNotifyLimitTime(context, true);
            if (timeMS > 0) {
                // Removing first restarts the countdown for an id that is posted again.
                handler.removeMessages(notificationId);
                handler.sendEmptyMessageDelayed(notificationId, timeMS);
            }
        }

        if (notificationManager != null) {
            notificationManager.notify(notificationId, noti);
        }
    }

    public void cancelNotification(int notificationId, String cause) {
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);

            if (receiverEnabled) {
                handler.removeMessages(notificationId);
                removePendingId(notificationId);
            }
        }
    }

    /**
     * Runs on the constructing thread's Looper; what carries the id of the notification to cancel.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int what = msg.what;
            if (notificationManager != null) {
                notificationManager.cancel(what);
                removePendingId(what);
            }
        }
    };

    private void removePendingId(int notificationId) {
        pendingIds.remove(Integer.valueOf(notificationId));
    }


    /**
     * The extra named type carries the id, and negative or missing values are ignored. The
     * notification itself is not cancelled here; only its timer and list entry are dropped.
     */
    class LimitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (receiverEnabled) {
                int type = intent.getIntExtra("type", -1);
                if (type >= 0) {
                    handler.removeMessages(type);
                    removePendingId(type);
                }
            }
        }
    }
}
