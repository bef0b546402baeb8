/*
 * Shows the notifications held by NotificationMonitorService in a list, or, while this app has no
 * notification-listener access, a prompt row that opens the system settings for it. Other code
 * must call init before the filter dialog can open, because init gathers the app list for that
 * dialog on a background thread. When access is granted, the fragment broadcasts a list request.
 * The completion broadcast is picked up by NotificationCompleteReceiver, which calls
 * refreshNotifications. That method rebuilds the shared item list from the service's static lists
 * and updates the adapter and the host activity's badge count.
 */
package unnamed;

import android.support.v4.content.LocalBroadcastManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.BaseFragmentActivity;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.service.NotificationMonitorService;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.view.FontIconView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationAccessFragment extends Fragment implements NotificationFilterDialog.SortListener {
    /**
     * The adapter is given this same list object, so updates must clear and refill it in place
     * rather than replace it.
     */
    private final List < NotificationItem > notifications = new ArrayList < NotificationItem > ();
    /**
     * Ids of the items currently in notifications, kept so refreshNotifications can tell whether
     * the service's set has changed while another tab is showing.
     */
    private final List < Integer > notificationIds = new ArrayList < Integer > ();
    AuthorityDialog authorityDialog;
    private View rootView;
    private ListView listView;
    private LockScreenNotificationAdapter adapter;
    private BackListener backListener;
    private NotificationCompleteReceiver notificationReceiver;
    private View enableItemView;
    private ImageView logoView;
    private NotificationFilterDialog appFilterDialog;
    private List < NamedFlagItem > installedApps;
    private List < NamedFlagItem > selectedApps;
    /**
     * Volatile because it is written by the loader thread started in init and read on the UI
     * thread in showAppFilterDialog.
     */
    private volatile boolean hasInstalledApps = false;

    /**
     * Must run before the filter icon can open the dialog: until the thread has loaded at least
     * one app, hasInstalledApps stays false and showAppFilterDialog does nothing.
     */
    public void init(final Context context, final BackListener backListener) {
        this.backListener = backListener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                installedApps = getInstalledApp(context);
                if (installedApps != null && installedApps.size() > 0) {
                    hasInstalledApps = true;
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered here, for the fragment's whole life, not just while its view
        // exists, so list results that arrive between views are still applied. It is removed in
        // onDestroy or cancelBroadcastReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fentedex.netmaster.ACTION_GET_NOTIFICATION_COMPLETE");
        notificationReceiver = new NotificationCompleteReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(notificationReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a later onCreateView returns the same hierarchy and
        // skips all setup below; inflating with a null parent leaves the view unattached for the
        // container to add.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_screen_lock_notification, null);
            listView = (ListView) rootView.findViewById(R.id.lv_notification);

            adapter = new LockScreenNotificationAdapter(getActivity(), notifications);
            listView.setAdapter(adapter);

            ActionBar actionBar = (ActionBar) rootView.findViewById(R.id.actionbar);
            actionBar.setOnBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (backListener != null) {
                        backListener.goBack();
                    }
                }
            });

            rootView.findViewById(R.id.font_icon_filter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAppFilterDialog();
                }
            });

            enableItemView = rootView.findViewById(R.id.ll_item_notifi);
            logoView = (ImageView) enableItemView.findViewById(R.id.iv_logo);

            // Smaller text sizes on low-density screens
            DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
            // A 240 dpi screen gets 12/10/25 dip for title, detail and close icon; a 480 dpi
            // screen gets 14/12/28.
            boolean smallTextSize = dm.densityDpi < 300;

            TextView titleLabelView = (TextView) enableItemView.findViewById(R.id.tv_title);
            titleLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallTextSize ? 12 : 14);
            titleLabelView.setMaxLines(5);
            titleLabelView.setText(R.string.screenlock_notifi_register_title);

            TextView detailLabelView = (TextView) enableItemView.findViewById(R.id.tv_content);
            detailLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallTextSize ? 10 : 12);
            detailLabelView.setMaxLines(5);
            detailLabelView.setText(R.string.screenlock_notifi_register_content);

            FontIconView closeIcon = (FontIconView) enableItemView.findViewById(R.id.font_icon_close);

            logoView.setImageResource(R.drawable.ic_launcher);
            closeIcon.setText(R.string.icon_switch_off);
            closeIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallTextSize ? 25 : 28);
            enableItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestNotificationAccess();
                }
            });

            // With access granted, the prompt row is hidden and the service is asked to list
            // notifications; the reply arrives as the completion broadcast handled by
            // NotificationCompleteReceiver.
            if (isEnabled(getActivity())) {
                adapter.hasNotifications = true;
                enableItemView.setVisibility(View.GONE);

                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.fentedex.netmaster.ACTION_LIST_NOTIFICATION"));
            } else {
                adapter.hasNotifications = false;
                enableItemView.setVisibility(View.VISIBLE);

                // Without access the badge shows 1, counting the prompt row itself.
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) activity).setNotifiCount(1);
                }
            }
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Tells other listeners that this screen has become visible; onStop sends the matching
            // false.
            Intent intent = new Intent("com.fentedex.netmaster.ACTION_SCREEN_LOCK_SHOW_STATUS");
            intent.putExtra("isScreenShowing", true);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent("com.fentedex.netmaster.ACTION_SCREEN_LOCK_SHOW_STATUS");
            intent.putExtra("isScreenShowing", false);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the field after unregistering makes a later cancelBroadcastReceiver call skip
        // the unregister.
        if (getActivity() != null && notificationReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(notificationReceiver);
                notificationReceiver = null;
            } catch (Exception e) {
            }
        }
        // Open dialogs are dismissed before the fragment goes away.
        if (appFilterDialog != null && appFilterDialog.isShowing()) {
            appFilterDialog.dismiss();
        }
        if (authorityDialog != null && authorityDialog.isShowing()) {
            authorityDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Same unregister as in onDestroy, for callers that need to stop list updates earlier; it is
     * skipped once the receiver field is null.
     */
    public void cancelBroadcastReceiver() {
        if (getActivity() != null) {
            try {
                if (notificationReceiver != null) {
                    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(notificationReceiver);
                    notificationReceiver = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshAD() {
        if (adapter != null) {
            adapter.refreshAd();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1037 is the request code used by requestNotificationAccess; access is checked again on
        // return, because the user may have left settings without enabling it.
        if (requestCode == 1037) {
            Map < String, String > infoParamsMap = new HashMap < String, String > ();
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && isEnabled(getActivity())) {
                if (adapter != null) {
                    adapter.hasNotifications = true;
                    adapter.refreshAd();
                }
                enableItemView.setVisibility(View.GONE);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.fentedex.netmaster.ACTION_LIST_NOTIFICATION"));
            }
        }
    }

    private void requestNotificationAccess() {
        try {
            // Opens the system notification-listener settings screen; any failure to start it is
            // ignored so the dialog below is still scheduled.
            startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 1037);
        } catch (Exception ex) {
        }

        // The 1.2 second delay lets the settings screen come up before the dialog is shown. The
        // dialog is built from the application context with a window type from AppUtils so it can
        // appear over that screen. It is created once and reused on later taps. If showing it
        // throws, the same guidance is shown as a short toast instead.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    try {
                        if (authorityDialog == null) {
                            authorityDialog = new AuthorityDialog(getActivity().getApplicationContext());
                            Window window = authorityDialog.getWindow();
                            if (window != null) {
                                window.setType(AppUtils.getWindowType());
                            }
                        }
                        authorityDialog.show();
                    } catch (Exception e) {
                        Toast t = Toast.makeText(activity, activity.getString(R.string.authority_title_tips) + "\n" + activity.getString(R.string.authority_info_tips), Toast.LENGTH_SHORT);
                        t.show();
                    }
                }
            }
        }, 1200);
    }

    @TargetApi(19)
    private NotificationItem convertNotification(StatusBarNotification statusBarNotification) {
        NotificationItem item = new NotificationItem();
        CharSequence title = statusBarNotification.getNotification().extras.getCharSequence("android.title");
        item.setNotificationTitle(title != null ? title.toString() : null);
        item.setNotificationContent(statusBarNotification.getNotification().extras.getCharSequence("android.text") + "");
        item.setPackageName(statusBarNotification.getPackageName());
        Parcelable largeIcon = statusBarNotification.getNotification().extras.getParcelable("android.largeIcon");
        // The large icon is stored only when the extra really is a Bitmap; other Parcelable types
        // are skipped.
        Bitmap bitmap = largeIcon instanceof Bitmap ? (Bitmap) largeIcon : null;
        if (bitmap != null) {
            item.setNotificationIcon(bitmap);
        }
        item.setIsClearable(statusBarNotification.isClearable());
        item.setPendingIntent(statusBarNotification.getNotification().contentIntent);
        item.setNotification(statusBarNotification);
        item.setTag(statusBarNotification.getTag());
        item.setId(statusBarNotification.getId());
        // getKey exists on StatusBarNotification only from API 20, so on API 19 the item has no
        // key.
        if (Build.VERSION.SDK_INT > 19) {
            item.setKey(statusBarNotification.getKey());
        }

        return item;
    }

    /**
     * Reads the secure setting listing enabled notification listeners as colon-separated flattened
     * component names. For example, "a.b/a.b.Svc:c.d/c.d.L" yields two components, and the method
     * returns true if either one belongs to this app's package. An empty or missing setting, or
     * entries that do not parse, give false.
     */
    public static boolean isEnabled(Context context) {
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean isOnNotificationTab() {
        boolean isOnNotificationTab = false;

        Activity activity = getActivity();
        // The host's tab at index 2 is taken as the notification tab.
        if (activity != null && !activity.isFinishing() && activity instanceof BaseFragmentActivity) {
            if (((BaseFragmentActivity) activity).getCurrentIndex() == 2) {
                isOnNotificationTab = true;
            }
        }

        return isOnNotificationTab;
    }

    /**
     * Outside the notification tab, the list is rebuilt only if the service's ids differ from the
     * snapshot. With a snapshot of [5, 7] and service ids [5, 9], the sizes match but 7 is
     * missing, so a rebuild happens. A size mismatch, or an empty snapshot while the service holds
     * any id, also triggers it. On the notification tab the list is always rebuilt. Any exception
     * abandons the refresh and leaves the list as it was.
     */
    private void refreshNotifications() {
        try {

            boolean isOnNotificationTab = isOnNotificationTab();
            boolean findNewNotification = false;
            if (!isOnNotificationTab) {
                if (notificationIds.size() > 0) {
                    if (NotificationMonitorService.notificationIds.size() == notificationIds.size()) {
                        for (int i = 0; i < notificationIds.size(); i++) {
                            if (!NotificationMonitorService.notificationIds.contains(notificationIds.get(i))) {
                                findNewNotification = true;
                                break;
                            }
                        }
                    } else {
                        findNewNotification = true;
                    }
                } else {
                    if (NotificationMonitorService.notificationIds.size() > 0) {
                        findNewNotification = true;
                    }
                }
            }

            if (findNewNotification || isOnNotificationTab) {
                // Items are converted first, then both lists are cleared and refilled together, so
                // notificationIds stays the id snapshot of exactly the items in notifications.
                List < NotificationItem > newNotifications = new ArrayList < NotificationItem > ();
                List < Integer > newIds = new ArrayList < Integer > ();

                for (int i = 0; i < NotificationMonitorService.notifications.size(); i++) {
                    final StatusBarNotification sbn = NotificationMonitorService.notifications.get(i);
                    // Null entries in the service's list are skipped, so the item count can be
                    // lower than the service list's size.
                    if (sbn != null) {
                        NotificationItem item = convertNotification(sbn);
                        newIds.add(item.getId());

                        newNotifications.add(item);
                    }
                }
                notifications.clear();
                notificationIds.clear();
                notifications.addAll(newNotifications);
                notificationIds.addAll(newIds);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // The badge count follows the rebuilt list size.
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) activity).setNotifiCount(notifications.size());
                }
            }
        } catch (Exception e) {
        }
    }

    public void animationSettingsIcon() {
        // Runs only while access is missing: after 2 seconds the prompt row's logo turns one full
        // turn about its Y axis over 1.7 seconds.
        if (getActivity() != null && !isEnabled(getActivity())) {
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logoView.animate().rotationY(360).setDuration(1700).start();
                    }
                }, 2000);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on the init thread. It builds the app list for the filter dialog from non-system
     * packages plus one named package. Package names of filtered apps are stored in a single
     * preference string and matched with a substring test. Matching apps are marked enabled, also
     * added to selectedApps, and put at the front of the list. Because each one is added at index
     * 0, they end up in reverse order of discovery. An exception while reading labels stops the
     * scan, and the entries gathered so far are returned.
     */
    public List < NamedFlagItem > getInstalledApp(Context context) {
        installedApps = new ArrayList < NamedFlagItem > ();
        selectedApps = new ArrayList < NamedFlagItem > ();
        String apps = ((ApplicationEx) context.getApplicationContext()).getGlobalSettingPreference()
                .getString("notification_filter_app", "");
        List<PackageInfo>  packages = context.getPackageManager().getInstalledPackages(0);
        try {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || "com.tencent.mobileqq".equalsIgnoreCase(packageInfo.packageName)) {
                    NamedFlagItem nfi = new NamedFlagItem();
                    String label = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                    nfi.name = label;
                    nfi.value = packageInfo.packageName;
                    if (apps.contains(packageInfo.packageName)) {
                        nfi.enabled = true;
                        selectedApps.add(nfi);
                        installedApps.add(0, nfi);
                    } else {
                        installedApps.add(nfi);
                    }
                }
            }
        } catch (Exception e) {
        }
        return installedApps;
    }

    /**
     * Called back by the filter dialog. Enabled apps are moved to the front, each one added at
     * index 0, so [A on, B, C on] becomes [C, A, B]. A fresh list request is then broadcast so the
     * shown notifications can be rebuilt after the selection changed.
     */
    @Override
    public void sortApp() {
         List < NamedFlagItem > temp = new ArrayList < NamedFlagItem > ();
        for (int i = 0; i < installedApps.size(); i++) {
            if (installedApps.get(i).enabled) {
                temp.add(0, installedApps.get(i));
            } else {
                temp.add(installedApps.get(i));
            }
        }
        installedApps = temp;
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.fentedex.netmaster.ACTION_LIST_NOTIFICATION"));
    }

    private void showAppFilterDialog() {
        // Does nothing until init's thread has loaded at least one app. The dialog is built once,
        // from the lists as they stand at that moment, and later shown again.
        if (hasInstalledApps) {
            if (appFilterDialog == null) {
                appFilterDialog = new NotificationFilterDialog(getActivity(), installedApps, selectedApps, this);
                appFilterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Activity activity = getActivity();
                        if (activity != null && activity instanceof BaseFragmentActivity) {
                            try {
                                ((BaseFragmentActivity) activity).hideSystemUiBarFromView(activity.getWindow().getDecorView());
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
            Activity activity = getActivity();
            if (!appFilterDialog.isShowing() && activity != null && !activity.isFinishing()) {
                appFilterDialog.show();
            }
        }
    }

    /**
     * The name follows the event-bus convention for a handler called on the main thread; it passes
     * the event's no-ad flag on to the adapter.
     */
    public void onEventMainThread(EventNoAd event) {
        adapter.setAdStatus(event.noAd, true);

    }

    /**
     * Handles the service's completion broadcast, but only while the host activity is alive and
     * not finishing.
     */
    class NotificationCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                refreshNotifications();
            }
        }

    }

    /**
     * Implemented by the host to leave this screen when the action bar's back button is pressed.
     */
    public interface BackListener {
        void goBack();
    }
}
