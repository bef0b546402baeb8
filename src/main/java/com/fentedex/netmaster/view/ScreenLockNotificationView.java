/*
 * Shows a lock-screen page that lists the notifications held by NotificationMonitorService, or,
 * when notification access is off, a prompt row that opens the system setting. Construction
 * inflates the layout and binds the adapter to the shared notifications list. If access is on, it
 * rebinds the listener service and broadcasts ACTION_LIST_NOTIFICATION to request the current set.
 * Once registerReceiver has run, each ACTION_GET_NOTIFICATION_COMPLETE broadcast triggers
 * reloadNotifications, which copies the service's static lists into this view and pushes the count
 * to the page listener. A background thread separately builds the installed-app list that sortApp
 * reorders.
 */
package com.fentedex.netmaster.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.SmartLockNewActivity;
import com.fentedex.netmaster.service.NotificationMonitorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.support.v4.content.LocalBroadcastManager;
import unnamed.LockScreenNotificationAdapter;
import unnamed.NamedFlagItem;
import unnamed.NotificationAccessFragment;
import unnamed.NotificationFilterDialog;
import unnamed.NotificationItem;

public class ScreenLockNotificationView extends ScreenLockRelativeLayout implements NotificationFilterDialog.SortListener {
	/**
	 * The adapter reads this same list instance, so the list is changed in place and then followed
	 * by notifyDataSetChanged rather than replaced.
	 */
	private final List<NotificationItem> notifications = new ArrayList<>();
    /**
     * IDs of the items now in notifications, in the same order; reloadNotifications compares them
     * with the service's IDs to decide whether to rebuild.
     */
    private final List<Integer> notificationIds = new ArrayList<>();
    private ScreenLockPageListener pageListener;
    private ListView listView;
	private ImageView logoView;
	private View contentView;
	private View notificationItemView;
	/**
	 * getInstalledApp assigns this on the loader thread and sortApp replaces it; it is null until
	 * the loader starts.
	 */
	private List<NamedFlagItem> installedApps;
	private List<NamedFlagItem> filteredApps;
	/**
	 * Set true only when the loader returns a non-empty list.
	 */
	private boolean appsLoaded = false;
	private SmartLockNewActivity activity;
    private NotificationReceiver notificationReceiver;
    private LockScreenNotificationAdapter notificationAdapter;

    /**
     * LocalBroadcastManager delivers on the main thread, so the reload can touch the adapter
     * directly.
     */
    class NotificationReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent)
        {
            reloadNotifications();
        }
    }

	public ScreenLockNotificationView(SmartLockNewActivity context, ScreenLockPageListener pageListener) {
		super(context);
		activity = context;
		this.pageListener = pageListener;
		initView(context);
		// Package scanning and label loading run off the main thread; the result lands in
		// installedApps both through this assignment and inside getInstalledApp itself.
		new Thread(new Runnable() {
			@Override
			public void run() {
				installedApps = getInstalledApp(activity);
				if (installedApps != null) {
					if (installedApps.size() > 0) {
						appsLoaded = true;
					}
				}
			}
		}).start();
	}

    /**
     * Nothing reloads until this is called; pair it with unregisterReceiver, which drops the same
     * receiver instance.
     */
    public void registerReceiver(final Activity activity) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fentedex.netmaster.ACTION_GET_NOTIFICATION_COMPLETE");
        notificationReceiver = new NotificationReceiver();
        LocalBroadcastManager.getInstance(activity).registerReceiver(notificationReceiver, intentFilter);
    }

	private void initView(Context context) {
		// Inflating with this as root attaches the layout to this view and returns it, so
		// contentView is the view itself.
		contentView = LayoutInflater.from(context).inflate(R.layout.fragment_screen_lock_notification, this);
        listView = (ListView) contentView.findViewById(R.id.lv_notification);
		notificationAdapter = new LockScreenNotificationAdapter(context, notifications);
		listView.setAdapter(notificationAdapter);
        ActionBar actionBar = (ActionBar) contentView.findViewById(R.id.actionbar);
		actionBar.setOnBackClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pageListener != null) {
					pageListener.notificationComeback();
				}
			}
		});
		contentView.findViewById(R.id.font_icon_filter).setVisibility(View.GONE);
		notificationItemView = contentView.findViewById(R.id.ll_item_notifi);
		// Screens under 300 dpi get smaller text: at 240 dpi the title is 12 dip, the content 10
		// dip and the close icon 25 dip; at 480 dpi they are 14, 12 and 28.
		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		boolean isSmallDensity = false;
		if (densityDpi < 300) {
			isSmallDensity = true;
		}

		logoView = (ImageView) notificationItemView.findViewById(R.id.iv_logo);
		TextView title = (TextView) notificationItemView.findViewById(R.id.tv_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isSmallDensity ? 12.f : 14.f);
		title.setMaxLines(5);
		title.setText(R.string.screenlock_notifi_register_title);
		TextView content = (TextView) notificationItemView.findViewById(R.id.tv_content);
		content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isSmallDensity ? 10.f : 12.f);
		content.setMaxLines(5);
		content.setText(R.string.screenlock_notifi_register_content);
		FontIconView fontIconClose = (FontIconView) notificationItemView.findViewById(R.id.font_icon_close);
		logoView.setImageResource(R.drawable.ic_launcher);
		fontIconClose.setText(R.string.icon_switch_off);
		fontIconClose.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isSmallDensity ? 25.f : 28.f);
		// The settings screen is opened through the activity; the return path is
		// onOpenSystemSettingResult, which checks access again.
		notificationItemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.openSystemsting();
			}
		});
		// With access on, the prompt row is hidden, the listener is rebound, and then it is asked
		// by broadcast to publish its list.
		if (NotificationAccessFragment.isEnabled(context)) {
			notificationAdapter.hasNotifications = true;
			notificationItemView.setVisibility(View.GONE);
			restartNotificationListener();
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.fentedex.netmaster.ACTION_LIST_NOTIFICATION"));
		}
		else
		{
			notificationAdapter.hasNotifications = false;
			notificationItemView.setVisibility(View.VISIBLE);
			if (pageListener != null) {
				// The visible prompt row counts as one item for the badge.
				pageListener.updateNotificationNum(1);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart and onStop broadcast the same action with isScreenShowing true and false, so
		// receivers can track whether this page's screen is up.
		Intent intent = new Intent("com.fentedex.netmaster.ACTION_SCREEN_LOCK_SHOW_STATUS");
		intent.putExtra("isScreenShowing", true);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		Intent intent = new Intent("com.fentedex.netmaster.ACTION_SCREEN_LOCK_SHOW_STATUS");
		intent.putExtra("isScreenShowing", false);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}

    public void unregisterReceiver(Activity activity) {
        try {
            // Returns early on a null activity or when nothing is registered; clearing the field
            // afterwards turns repeat calls into no-ops.
            if (activity == null || notificationReceiver == null) {
                return;
            }

            LocalBroadcastManager.getInstance(activity).unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	public void onOpenSystemSettingResult() {
		Map<String, Object> params = new HashMap<>();
		// Only the enabled case acts; if access is still off, the prompt row and the badge stay as
		// they were.
		if (NotificationAccessFragment.isEnabled(getContext()))
		{
			if (notificationAdapter != null) {
				notificationAdapter.hasNotifications = true;
				notificationAdapter.refreshAd();
			}
			notificationItemView.setVisibility(GONE);
			restartNotificationListener();
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.fentedex.netmaster.ACTION_LIST_NOTIFICATION"));
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private NotificationItem toNotificationItem(StatusBarNotification statusBarNotification) {
		NotificationItem notificationItem = new NotificationItem();
		CharSequence title = statusBarNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
		notificationItem.setNotificationTitle(title != null ? title.toString() : null);
		notificationItem.setNotificationContent(String.valueOf(statusBarNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)));
		notificationItem.setPackageName(statusBarNotification.getPackageName());
		Parcelable largeIcon = statusBarNotification.getNotification().extras.getParcelable(Notification.EXTRA_LARGE_ICON);
		if (largeIcon instanceof Bitmap) {
			notificationItem.setNotificationIcon((Bitmap) largeIcon);
		}
		notificationItem.setIsClearable(statusBarNotification.isClearable());
		notificationItem.setPendingIntent(statusBarNotification.getNotification().contentIntent);
		notificationItem.setNotification(statusBarNotification);
		notificationItem.setTag(statusBarNotification.getTag());
		notificationItem.setId(statusBarNotification.getId());
		// getKey exists only above KITKAT, so items built on KITKAT carry no key.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			notificationItem.setKey(statusBarNotification.getKey());
		}
		return notificationItem;
	}

	/**
	 * True only when a listener is set and it reports page index 2.
	 */
	private boolean isNotificationPageShown(){
		boolean bShowingPage = false;

		if ( pageListener != null && pageListener.getCurrentIndex() == 2 ) {
			bShowingPage = true;
		}

		return bShowingPage;
	}

    // should refresh notification list, only if 1. there're changes on data that stored in this view adapter; or 2. notification page is visible
	private void reloadNotifications() {
		// A rebuild happens in three cases: the page is showing; the local ID list is non-empty
		// and differs from the service's in size or holds an ID the service lacks; or the local
		// list is empty and the service's is not. For example, local [5, 7] against service [7, 5]
		// means no rebuild while the page is hidden, but [5, 7] against [5, 9] rebuilds because 7
		// is missing.
		try {
			boolean bNeedRefresh = false;
			boolean bShowingNotificationPage = isNotificationPageShown();

            if ( bShowingNotificationPage ) {
                bNeedRefresh = true;
            }else if ( notificationIds.size() > 0 ) {
				int nSize = notificationIds.size();

				if ( NotificationMonitorService.notificationIds.size() != nSize ) {
                    bNeedRefresh = true;
                }else {
                    // compare every item one by one
					for (int i = 0; i < nSize; i++) {
						// Membership uses contains, so order and duplicates are ignored: local [5,
						// 5] against service [5, 6] has equal size and contains 5, so there is no
						// rebuild.
						int nId = notificationIds.get(i);

						if (!NotificationMonitorService.notificationIds.contains(nId)) {
							bNeedRefresh = true;
							break;
						}
					}
				}
            }else{
                // means the local stored notifications is empty now
                if ( NotificationMonitorService.notificationIds.size() > 0 ){
                    bNeedRefresh = true;
                }
            }

			if ( bNeedRefresh || bShowingNotificationPage ) {
                // Both lists are cleared together and refilled in lockstep, which keeps
                // notificationIds aligned with notifications.
                notifications.clear();
                notificationIds.clear();

				for (int i = 0; i < NotificationMonitorService.notifications.size(); i++) {
					StatusBarNotification sbn = NotificationMonitorService.notifications.get(i);
					// Null entries in the service's list are skipped, so the count sent to the
					// badge can be smaller than the service's list size.
					if (sbn != null) {
						NotificationItem item = toNotificationItem(sbn);
                        notificationIds.add(item.getId());

						notifications.add(item);
					}
				}
				if (notificationAdapter != null) {
					notificationAdapter.notifyDataSetChanged();
				}

				if (pageListener != null) {
					pageListener.updateNotificationNum(notifications.size());
				}
			}
		}catch(Exception e) {
			// keep the list and badge in step with whatever was rebuilt
			e.printStackTrace();
			if (notificationAdapter != null) {
				notificationAdapter.notifyDataSetChanged();
			}
			if (pageListener != null) {
				pageListener.updateNotificationNum(notifications.size());
			}
		}
	}

	/**
	 * Acts only while access is off: after 2 s the logo spins a full turn about its vertical axis
	 * over 1.7 s. new Handler() binds to the calling thread's looper, so call this on the main
	 * thread. rotationY animates to the absolute angle 360, so a later call made after the first
	 * turn has finished leaves the logo still.
	 */
	public void animationSettingsIcon() {
		if (!NotificationAccessFragment.isEnabled(getContext())) {
			try {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						logoView.animate().rotationY(360.f).setDuration(1700).start();
					}
				}, 2000);
			}catch (Exception e)
			{}
		}
	}

	/**
	 * Lists user-installed apps plus the one system package named below, each as a NamedFlagItem
	 * holding the label and the package name. Apps whose package name appears in the stored
	 * notification_filter_app string are marked enabled, added to filteredApps and inserted at the
	 * front, so they end up ahead of the rest in reverse scan order. Both fields are replaced on
	 * entry, and an exception partway through returns what was built so far.
	 */
	public List<NamedFlagItem> getInstalledApp(Context context) {
		installedApps = new ArrayList<>();
		filteredApps = new ArrayList<>();
		SharedPreferences prefs = ((ApplicationEx) context.getApplicationContext()).getGlobalSettingPreference();
		String filteredAppsPackage = prefs.getString("notification_filter_app", "");
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		try {
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo pack = packages.get(i);
				if ((pack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || "com.tencent.mobileqq".equalsIgnoreCase(pack.packageName)) {
					NamedFlagItem newInfo = new NamedFlagItem();
					newInfo.name = pack.applicationInfo.loadLabel(context.getPackageManager()).toString();
					newInfo.value = pack.packageName;
					if (filteredAppsPackage.contains(pack.packageName)) {
						newInfo.enabled = true;
						filteredApps.add(newInfo);
						installedApps.add(0, newInfo);
					} else {
						installedApps.add(newInfo);
					}
				}
			}
		}catch (Exception e)
		{}
		return installedApps;
	}

	/**
	 * Moves enabled entries to the front by inserting each one at index 0, which reverses their
	 * order on every call: [A*, B, C*] becomes [C*, A*, B]. It then broadcasts
	 * ACTION_LIST_NOTIFICATION, the same request that initView sends.
	 */
	@Override
	public void sortApp() {
		List<NamedFlagItem> newInstalledApps = new ArrayList<>();
		for (int i = 0; i < installedApps.size(); i++) {
			if (installedApps.get(i).enabled) {
				newInstalledApps.add(0, installedApps.get(i));
			}
			else
			{
				newInstalledApps.add(installedApps.get(i));
			}
		}
		installedApps = newInstalledApps;
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.fentedex.netmaster.ACTION_LIST_NOTIFICATION"));
	}

	/**
	 * Disabling and then re-enabling the NotificationMonitorService component, with DONT_KILL_APP
	 * so the app process survives, makes the system unbind and rebind its notification listener.
	 */
	private void restartNotificationListener() {
		ComponentName component = new ComponentName(getContext(), NotificationMonitorService.class);
		PackageManager manager = getContext().getPackageManager();
		manager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		manager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
}
