/*
 * Shows lock-screen notifications in a list, with an optional native ad row placed before them,
 * and handles opening or dismissing each entry. The constructor reads the "smartlock_ads_switch"
 * setting and, unless it is 0, builds the ad view and a NativeAdManager whose callbacks mark the
 * ad as loaded and refresh the list. The caller supplies the notification list and must set
 * hasNotifications to true before any row or ad is shown. Each row's NotificationViewHolder fires
 * the notification's PendingIntent, falling back to the app's launcher activity, and asks for
 * removal through a local broadcast.
 */
package unnamed;

import android.support.v4.content.LocalBroadcastManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.BaseFragmentActivity;
import com.fentedex.netmaster.activity.SmartLockNewActivity;
import com.fentedex.netmaster.view.FontIconView;

import java.util.List;

public class LockScreenNotificationAdapter extends BaseAdapter {
    final Context context;
    final LayoutInflater inflater;
    /**
     * Master switch for the list: while false, getCount returns 0 and refreshAd does nothing, even
     * if an ad has already loaded.
     */
    public boolean hasNotifications = false;
    private List<NotificationItem> notifications;

    private View adView;
    private NativeAdManager adManager;

    /**
     * Set only by the ad-loaded callbacks; once true, row 0 becomes the ad and every notification
     * shifts down by one.
     */
    private boolean hasAd = false;
    private int adSwitchValue;
    /**
     * Guards against overlapping ad requests; refreshAd sets it, and the loaded or failed
     * callbacks clear it.
     */
    boolean adLoading = false;

    public LockScreenNotificationAdapter(Context context, List<NotificationItem> notifications) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.notifications = notifications;
        // A value of 0 leaves adManager and adView null, which the null checks in refreshAd and
        // setAdStatus rely on.
        adSwitchValue = SettingsManager.getSettingInstance(context).getInt("smartlock_ads_switch", 1);
        if (adSwitchValue != 0){
            initAds();
        }

    }

    @Override
    public int getCount() {
        // Example: 3 notifications with a loaded ad give 4 rows; with hasNotifications false the
        // result is 0 whatever the list holds.
        if (hasNotifications) {
            return (notifications != null ? notifications.size() : 0) + (hasAd ? 1 : 0);
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ad row, when present, comes first.
        if (hasAd){
            // With an ad present, position 0 becomes -1 (the ad) and position 2 maps to
            // notifications.get(1).
            position--;
        }
        View view = null;
        if (position == -1) {
            // The single ad view is returned as is, with no reuse of convertView.
            view = adView;
        } else {
            NotificationViewHolder viewHolder;
            // Only a recycled view whose id is ll_item_notifi is reused and its tag read as a
            // holder; any other view gets a freshly inflated row.
            if (convertView != null && convertView.getId() == R.id.ll_item_notifi) {
                view = convertView;
                viewHolder = (NotificationViewHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.item_screenlock_notification, null);
                // Rows are inflated with a null parent, so the fixed height from R.dimen.dp56 has
                // to be set here.
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.dp56)));
                viewHolder = new NotificationViewHolder(view);
                view.setTag(viewHolder);
            }
            viewHolder.fillView(notifications.get(position));
        }
        return view;
    }

    /**
     * Finds the package's launcher activity, taking the last match if several exist, and starts it
     * in a new task, since the context may not be an activity; any exception is printed and
     * swallowed.
     */
    public static void startAppWithPackageName(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
            String className = null;
            for (int i = 0; i < apps.size(); i++) {
                ResolveInfo ri = apps.get(i);
                String pName = ri.activityInfo.packageName;
                if (pName.equals(packageName)) {
                    className = ri.activityInfo.name;
                }
            }
            ComponentName cn = new ComponentName(packageName, className);
            Intent newIntent = new Intent();
            newIntent.setComponent(cn);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the ad manager for the "LOCK_SCREEN" slot; switch value 2 enables loading without
     * showing, value 3 the reverse, and any other nonzero value keeps the manager's defaults.
     */
    private void initAds(){
        adView = inflater.inflate(R.layout.layout_news_toast_ad, null);
        adManager = new NativeAdManager();
        if (adSwitchValue == 2){
            adManager.loadEnabled = true;
            adManager.adEnabled = false;
        } else if (adSwitchValue == 3){
            adManager.loadEnabled = false;
            adManager.adEnabled = true;
        }
        adManager.context = context;
        adManager.videoEnabled = false;
        AdConfigurator.setAdId(adManager, "LOCK_SCREEN", context);
        adManager.ctaBackgroundColor = null;
        adManager.facebookLayoutId = R.layout.facebook_screenlock_notifi_native_ads;
        adManager.debugMode = true;
        adManager.admobNativeLayoutId = R.layout.admob_screenlock_notifi_native_ads;
        // The ad is drawn into ll_ad_root inside adView, which is also the view setAdStatus shows
        // or hides.
        adManager.hostView = adView.findViewById(R.id.ll_ad_root);
        adManager.setCallback(new NativeAdManager.AdCallback() {
            @Override
            public void onAdmobLoaded(AdKeyInfo mAd, UnifiedNativeAd unifiedNativeAd) {
                adLoading = false;
                hasAd = true;
                notifyDataSetChanged();
            }

            @Override
            public void onAdmobOtherLoaded(String placementTag, UnifiedNativeAd unifiedNativeAd) {
                adLoading = false;
                hasAd = true;
                notifyDataSetChanged();
            }

            // Opening an ad closes the lock screen: the host activity is finished and notified,
            // unless it is already finishing.
            @Override
            public void onAdmobOtherOpened(String placementTag) {
                if (context instanceof BaseFragmentActivity) {
                    BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) context;
                    if (!baseFragmentActivity.isFinishing()) {
                        baseFragmentActivity.finish();
                        baseFragmentActivity.onSlideFinishLock();
                    }
                } else if (context instanceof SmartLockNewActivity) {
                    SmartLockNewActivity smartLockNewActivity = (SmartLockNewActivity) context;
                    if (!smartLockNewActivity.isFinishing()) {
                        smartLockNewActivity.finish();
                        smartLockNewActivity.onSlideFinishLock();
                    }
                }
            }

            @Override
            public void onRefreshFailed() {
                // Clearing the flag lets the next refreshAd call try again; hasAd keeps its
                // previous value.
                adLoading = false;
            }

            @Override
            public void onAdmobOpened(AdKeyInfo admobAd) {
                if (context instanceof BaseFragmentActivity) {
                    BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) context;
                    if (!baseFragmentActivity.isFinishing()) {
                        baseFragmentActivity.finish();
                        baseFragmentActivity.onSlideFinishLock();
                    }
                } else if (context instanceof SmartLockNewActivity) {
                    SmartLockNewActivity smartLockNewActivity = (SmartLockNewActivity) context;
                    if (!smartLockNewActivity.isFinishing()) {
                        smartLockNewActivity.finish();
                        smartLockNewActivity.onSlideFinishLock();
                    }
                }
            }
        });
        adManager.initAd();
        // Applies the current VIP state right away, so a VIP user never sees the ad host view.
        setAdStatus(VipUtils.getIsVip(context), false);
    }

    /**
     * Has no effect while a request is pending, while hasNotifications is false or when ads are
     * switched off.
     */
    public void refreshAd() {
        if (adLoading || !hasNotifications || adManager == null){
            return;
        }
        adLoading = true;
        adManager.refreshAd();
    }

    /**
     * Only isVIP decides the visibility: VIP hides the ad host view, otherwise it is shown.
     */
    public void setAdStatus(boolean isVIP, boolean adFree) {
        if (adManager != null){
            adManager.setIsVip(isVIP);
            if (isVIP){
                adManager.hostView.setVisibility(View.GONE);
            }else {
                adManager.hostView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds one row's views and the notification it currently shows; click handlers read that
     * field at click time, so a reused row acts on its latest notification.
     */
    class NotificationViewHolder {
        TextView titleView;
        TextView contentView;
        ImageView iconView;
        FontIconView closeButton;
        View itemView;

        NotificationItem notification;

        NotificationViewHolder(View itemView) {
            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            iconView = itemView.findViewById(R.id.iv_logo);
            closeButton = itemView.findViewById(R.id.font_icon_close);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening comes before dismissing so the PendingIntent is sent while the entry
                    // still exists.
                    openNotification();
                    dismissNotification();
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissNotification();
                }
            });
        }

        public void fillView(NotificationItem notification) {
            this.notification = notification;
            // A null entry hides the row instead of failing.
            if (this.notification == null) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);

                Bitmap notificationIcon = this.notification.getNotificationIcon();
                if (notificationIcon != null) {
                    iconView.setImageBitmap(notificationIcon);
                } else {
                    // Without a bitmap in the notification, the icon is looked up from the posting
                    // app's package.
                    PackageManager packageManager = context.getPackageManager();
                    AppIconLoader.setImage(this.notification.getPackageName(), packageManager, iconView);
                }

                titleView.setText(this.notification.getNotificationTitle());

                String content = this.notification.getNotificationContent();
                if (content != null) {
                    // Content that is null or the literal text "null", in any letter case, hides
                    // the content line.
                    if (!"null".equals(content.toLowerCase())) {
                        contentView.setVisibility(View.VISIBLE);
                        contentView.setText(content);
                    } else {
                        contentView.setVisibility(View.GONE);
                    }
                } else {
                    contentView.setVisibility(View.GONE);
                }

                // Only clearable notifications get a close button.
                if (this.notification.isClearable()) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Removal goes through an in-process broadcast carrying package, tag and id; the
         * notification key is added only on API 21 and up.
         */
        private void dismissNotification() {
            if (notification != null) {
                try {
                    Intent deleteIntent = new Intent("com.fentedex.netmaster.ACTION_DELETE_NOTIFICATION");
                    DeleteNotificationInfo deleteInfo = new DeleteNotificationInfo(notification.getPackageName(), notification.getTag(), notification.getId());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        deleteInfo.key = notification.getKey();
                    }
                    deleteIntent.putExtra("delete_notification", deleteInfo);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(deleteIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void openNotification() {
            // Does nothing below API 18 or without a notification.
            if (notification != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    PendingIntent pendingIntent = notification.getPendingIntent();
                    // A null PendingIntent throws here too, so any failure falls back to launching
                    // the app.
                    pendingIntent.send();
                } catch (Exception e) {
                    startAppWithPackageName(context, notification.getPackageName());
                }

                // After launching, the lock screen closes; SmartLockNewActivity is first dismissed
                // with "startApp", and the two activity types are checked in this order.
                if (context instanceof BaseFragmentActivity) {
                    BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) context;
                    baseFragmentActivity.finish();
                    baseFragmentActivity.onSlideFinishLock();
                } else if (context instanceof SmartLockNewActivity) {
                    SmartLockNewActivity smartLockNewActivity = (SmartLockNewActivity) context;
                    smartLockNewActivity.dismiss("startApp");
                    smartLockNewActivity.finish();
                    smartLockNewActivity.onSlideFinishLock();
                }
            }
        }
    }
}
