/*
 * Watches the notification stream and keeps a filtered copy of the active notifications in two
 * static lists, then announces by local broadcast that the lists are ready. Commands reach the
 * receiver registered in onCreate: the list action refreshes the lists, the delete action cancels
 * one notification, and the screen-lock status action sets whether new posts trigger a refresh. A
 * removed notification triggers a refresh every time. Filtering drops untitled notifications and
 * those from packages in the notification_filter_app setting or ignoredPackages.
 */
package com.fentedex.netmaster.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.fentedex.netmaster.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.content.LocalBroadcastManager;
import unnamed.DeleteNotificationInfo;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationMonitorService extends NotificationListenerService {

    private NotificationActionReceiver actionReceiver = new NotificationActionReceiver();

    /**
     * Comma-separated package names appended to the user's filter setting in filterNotification
     * before it is split.
     */
    private final String ignoredPackages = "android,com.android.providers.contacts,com.miui.securitycenter,com.miui.home";

    public NotificationMonitorService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fentedex.netmaster.ACTION_LIST_NOTIFICATION");
        intentFilter.addAction("com.fentedex.netmaster.ACTION_DELETE_NOTIFICATION");
        intentFilter.addAction("com.fentedex.netmaster.ACTION_SCREEN_LOCK_SHOW_STATUS");
        // Local registration only, so these commands come from inside the app; it is undone in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // A new post refreshes the lists only while the last screen-lock status said the screen is
        // showing; screenShowing starts false.
        if (screenShowing) {
            sendBroadcastToMain();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

        sendBroadcastToMain();
    }

    public void deleteNotification(String packageName, String tag, int id, String key) {
        // From API 21 a notification is cancelled by its key; older versions need the package, tag
        // and id.
        if (Build.VERSION.SDK_INT >= 21) {
            cancelNotification(key);
        } else {
            cancelNotification(packageName, tag, id);

        }
    }

    public void sendBroadcastToMain() {
        try {
            // Any exception from reading or filtering skips the completion broadcast.
            filterNotification(this.getActiveNotifications());
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.fentedex.netmaster.ACTION_GET_NOTIFICATION_COMPLETE"));
        } catch (Exception e) {

        }
    }

    /**
     * Public and static so other classes can read them. Both are cleared and rebuilt on each
     * refresh, and each id is added alongside its notification, so the two lists line up by index.
     */
    public final static List<StatusBarNotification> notifications = new ArrayList<StatusBarNotification>();
    public final static List<Integer> notificationIds = new ArrayList<Integer>();

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void filterNotification(StatusBarNotification[] active) {
        notifications.clear();
        notificationIds.clear();
        // A null array leaves both lists empty.
        if (active != null) {
            boolean isFilterApp = false;
            String filter_app = ((ApplicationEx) getApplication()).getGlobalSettingPreference().getString("notification_filter_app", "");
            filter_app = filter_app + ignoredPackages;
            String[] filterApps = filter_app.split(",");
            for (StatusBarNotification notification : active) {
                try {
                    // Keeps only notifications that have a non-empty android.title extra and do
                    // not come from the "android" package. A titled notification then still has to
                    // pass the package filter loop.
                    if (!TextUtils.isEmpty(notification.getNotification().extras.getCharSequence("android.title")) && !"android".equalsIgnoreCase(notification.getPackageName())) {

                        isFilterApp = false;
                        for (int i = 0; i < filterApps.length; i++) {
                            // Case-insensitive, whole-name match against each entry of the split
                            // filter list.
                            if (filterApps[i].equalsIgnoreCase(notification.getPackageName())) {
                                isFilterApp = true;
                                break;
                            }
                        }

                        if (!isFilterApp) {
                            notifications.add(notification);

                            notificationIds.add(notification.getId());
                        }
                    }
                } catch (Exception e) {

                    // An exception skips only this notification; the rest are still filtered.
                    e.printStackTrace();
                }
            }
        }
    }

    boolean screenShowing = false;

    class NotificationActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fentedex.netmaster.ACTION_DELETE_NOTIFICATION".equals(action)) {
                // Expects a DeleteNotificationInfo in the delete_notification extra; if the extra
                // is missing, this throws before anything is cancelled.
                DeleteNotificationInfo info = (DeleteNotificationInfo) intent.getSerializableExtra("delete_notification");
                deleteNotification(info.packageName, info.tag, info.id, info.key);
            } else if ("com.fentedex.netmaster.ACTION_LIST_NOTIFICATION".equals(action)) {
                sendBroadcastToMain();
            } else if ("com.fentedex.netmaster.ACTION_SCREEN_LOCK_SHOW_STATUS".equals(action)) {
                // A missing extra reads as false, which stops new posts from triggering refreshes.
                screenShowing = intent.getBooleanExtra("isScreenShowing", false);
            }
        }

    }
}
