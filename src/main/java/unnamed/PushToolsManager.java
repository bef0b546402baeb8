/*
 * Turns EventBus events about traffic, wifi, CPU, data plans and network devices into custom-view
 * status bar notifications. It throttles them with counters and timestamps kept in the
 * "remote_service_config" shared preferences. onCreate must run first: it stores the context and
 * package manager, registers this object with EventBus and creates the NotificationLimiter that
 * the posting code uses. The throttled handlers ask stopPushTools whether a push may go out, fill
 * an AppTrafficInfo and call showPushToolsBar or build the notification themselves, then write
 * their own timestamp and the shared last_all_push_time that spaces pushes apart. The daily usage
 * report, the VPN restart and the speed boost handlers skip stopPushTools.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;
import de.greenrobot.event.EventBus;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.widget.RemoteViews;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.domain.TrafficRankInfo;
import com.fentedex.netmaster.eventbus.message.EventFirewallVpnException;
import com.fentedex.netmaster.eventbus.message.EventNotificationCpuInfo;
import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdateNew;
import com.fentedex.netmaster.eventbus.message.EventSpeedBoost;
import com.fentedex.netmaster.eventbus.message.EventToosBarIsShow;
import com.fentedex.netmaster.eventbus.message.EventWeakerSignal;
import com.fentedex.netmaster.service.WifiRemoteService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The only state is the three fields set in onCreate. Every write to "remote_service_config" in
 * this class uses commit(), which writes synchronously, so counters and timestamps are on disk
 * before the calling handler goes on.
 */
public class PushToolsManager {
    /**
     * Stays null until onCreate. cancelNotification and onDestroy check for null, but the posting
     * paths call it directly, so no event may be shown before onCreate has run.
     */
    private NotificationLimiter notificationHelper;
    /**
     * Used only to turn a package name into an app label for the mobile traffic push in
     * onEvent(AppInfoEvent).
     */
    private PackageManager pm;
    private Context context;

    /**
     * The ids match the notification ids used when posting, which in showPushToolsBar equal
     * pushType, e.g. 1 for the wifi safety push and 2 for the weak signal push. Before onCreate
     * this does nothing.
     */
    public void cancelNotification(int id) {
        if (notificationHelper != null) {
            notificationHelper.cancelNotification(id, "PTB");
        }
    }

    public void onCreate(Context cxt) {
        context = cxt;
        pm = context.getPackageManager();

        // The isRegistered check keeps a repeated onCreate from registering this same object with
        // EventBus a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        notificationHelper = new NotificationLimiter(context);
    }

    /**
     * Unregistering first stops further onEvent deliveries before the limiter is recycled.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (notificationHelper != null) {
            notificationHelper.recycle();
        }
    }

    /**
     * Builds a new RemoteViews for each notification. API 21 and above get the white layout and
     * older versions the other layout.
     */
    private RemoteViews createPushViews() {
        RemoteViews remoteViews;
        if (Build.VERSION.SDK_INT >= 21) {
            remoteViews = new RemoteViews(
                    context.getPackageName(), R.layout.push_tools_bar_white);
        } else {
            remoteViews = new RemoteViews(
                    context.getPackageName(), R.layout.push_tools_bar_back);
        }
        // setTextViewTextSize is only called above API 15. Unit 0 is TypedValue.COMPLEX_UNIT_PX,
        // so both sizes are pixels: the title's 14sp is converted through DensityUtil, and the
        // button uses a dimension read as a pixel size.
        if (Build.VERSION.SDK_INT > 15) {
            remoteViews.setTextViewTextSize(R.id.tv_push_title, 0, DensityUtil.sp2px(context, 14.0F));
            remoteViews.setTextViewTextSize(R.id.btn_function, 0, context.getResources()
                    .getDimensionPixelSize(R.dimen.toolbar_button_font));
        }
        // 1 = right-to-left, 0 = left-to-right
        remoteViews.setInt(R.id.ll_root, "setLayoutDirection", LayoutUtils.isLayoutReverse(context) ? 1 : 0);
        return remoteViews;
    }

    /**
     * pushType picks the title, button text, target intent and statistics label. It is also the
     * PendingIntent request code and the notification id, except case 3, which passes the literal
     * 3, the same value. Cases 1, 3, 5, 7, 10 and 12 read trafficInfo, and case 12 also needs
     * appInfo to hold "cpu_percent". Cases 13 and 16 read neither argument, which is why their
     * callers pass null. An unknown pushType sets tag to 0 and posts nothing.
     */
    public void showPushToolsBar(int pushType, AppTrafficInfo trafficInfo, HashMap<String, AppTrafficAlert> appInfo) {
        CharSequence strTitle = "";
        // Cases 3 and 10 never assign tag, so they rely on this starting value of 1 to be posted.
        int tag = 1;
        NotificationCompat.Builder builder = notificationHelper.getNotiBuilder();
        RemoteViews rv = createPushViews();
        PendingIntent contentIntent = null;
        switch (pushType) {
            case 3:
                String appName = trafficInfo.getTrafficTopAppName();
                strTitle = Html.fromHtml(context.getResources().getString(R.string.push_3g_4g_traffic_title, appName));
                rv.setTextViewText(R.id.tv_push_title, strTitle);
                rv.setTextViewText(R.id.btn_function, context.getText(R.string.push_btn_repair));
                Intent speedBoostIntent = FamilyNavigator.getSpeedBoostIntent(context, "click_notification_3g_4g_traffic", appInfo, 3, true);
                speedBoostIntent.putExtra("notifyId", pushType);
                NotificationStatistics.postShowNotifyCation(context, "show_notification_3g_4g_traffic");
                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code,
                // so the intent carries this push's extras rather than those of a previous push of
                // the same kind.
                contentIntent = PendingIntent.getActivity(context, 3, speedBoostIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                RedPointManager.getInstance(context).tryShowRedpointModBoost();
                break;
            case 5:
                tag = 1;
                // Here getBackTrafficTop holds the number of apps in the background traffic alert
                // map, as set by onEvent(AppInfoEvent) type 2.
                int netCount = trafficInfo.getBackTrafficTop();
                strTitle = Html.fromHtml(context.getResources().getString(R.string.push_back_traffic_title, String.valueOf(netCount)));
                rv.setTextViewText(R.id.tv_push_title, strTitle);
                rv.setTextViewText(R.id.btn_function, context.getText(R.string.push_btn_repair));
                speedBoostIntent = FamilyNavigator.getSpeedBoostIntent(context, "click_notification_back_traffic", appInfo, pushType, true);
                speedBoostIntent.putExtra("notifyId", pushType);
                NotificationStatistics.postShowNotifyCation(context, "show_notification_back_traffic");
                contentIntent = PendingIntent.getActivity(context, 5, speedBoostIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                RedPointManager.getInstance(context).tryShowRedpointModBoost();
                break;
            case 2:
                tag = 1;
                strTitle = context.getResources().getString(R.string.push_wifi_conn_weak_signals_title);
                rv.setTextViewText(R.id.tv_push_title, strTitle);
                rv.setTextViewText(R.id.btn_function, context.getText(R.string.push_btn_strengthen));
                // The weak signal and wifi safety pushes both open the check-all intent. They
                // differ in the second int argument, 3 here and 2 in case 1.
                speedBoostIntent = FamilyNavigator.getCheckAllIntent(context, 1, 3, true, "click_notification_weak_signals", true);
                speedBoostIntent.putExtra("notifyId", pushType);
                NotificationStatistics.postShowNotifyCation(context, "show_notification_weak_signals");
                contentIntent = PendingIntent.getActivity(context, 2, speedBoostIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case 1:
                tag = 1;
                strTitle = Html.fromHtml(context.getResources().getString(R.string.push_wifi_safe_title,
                        trafficInfo.getStrSSID()));
                rv.setTextViewText(R.id.tv_push_title, strTitle);
                rv.setTextViewText(R.id.btn_function, context.getText(R.string.push_btn_safe));
                speedBoostIntent = FamilyNavigator.getCheckAllIntent(context, 1, 2, true, "click_notification_safe", true);
                speedBoostIntent.putExtra("notifyId", pushType);
                NotificationStatistics.postShowNotifyCation(context, "show_notification_safe");
                contentIntent = PendingIntent.getActivity(context, 1, speedBoostIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            // Data plan pushes. The subtype comes from trafficInfo.getPushType(): 1 for no plan
            // set, 2 for plan overused, and any other value keeps tag 0 so nothing is posted. Both
            // subtypes use request code and notification id 7, so a newer one replaces the older.
            case 7:
                tag = 0;
                int type = trafficInfo.getPushType();
                switch (type) {
                    case 1:
                        tag = 1;
                        // Only the first entry after sorting with flowTrafficComparator is
                        // considered for the app-specific title.
                        ArrayList<TrafficRankInfo> rankInfoList = TrafficDataManager.getInstance(context).getRankInfoListToday();
                        TrafficRankInfo.fillAppInfo2(rankInfoList, TrafficRankInfo.createOsAAndRemoveList(context), context);
                        Collections.sort(rankInfoList, TrafficRankInfo.flowTrafficComparator);
                        String label = "";
                        long flowTraffic = 0;
                        if (rankInfoList.size() > 0) {
                            TrafficRankInfo rankInfo = rankInfoList.get(0);
                            String pname = rankInfo.getPname();
                            // label stays empty, and the generic title is used, when the list is
                            // empty, the top package is on BoostWhiteList's filter, or its osType
                            // is not 0.
                            if (!BoostWhiteList.isGooglePackage(pname)) {
                                if (rankInfo.osType == 0) {
                                    label = rankInfo.label;
                                    flowTraffic = rankInfo.flowTraffic;
                                }
                            }
                        }
                        // The threshold is 1048576 bytes. A top app that used 900 KB gets the
                        // generic title; one that used 5 MB gets the title naming its label and
                        // formatted size.
                        if (label.isEmpty() || flowTraffic <= 1024 * 1024) {
                            strTitle = EmojiFormatter.FormatEmoji(context.getResources().getString(R.string.data_plan_noneset_title));
                        } else {
                            strTitle = Html.fromHtml(EmojiFormatter.FormatEmoji(context.getResources().getString(R.string.data_plan_noneset_title_app, label, FileSizeFormatter.formatFileSize(context, flowTraffic))));
                        }

                        rv.setTextViewText(R.id.tv_push_title, strTitle);
                        rv.setTextViewText(R.id.btn_function, context.getResources().getString(R.string.data_plan_noneset_btn));
                        speedBoostIntent = FamilyNavigator.getMainIntent(context, 3, true, "click_notification_data_plan");
                        speedBoostIntent.putExtra("show_splash_page", true);
                        speedBoostIntent.putExtra("notifyId", pushType);
                        NotificationStatistics.postShowNotifyCation(context, "show_notification_data_plan");
                        contentIntent = PendingIntent.getActivity(context, 7, speedBoostIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        break;
                    case 2:
                        tag = 1;
                        // fUsedPercent and lSubplus are copied from TypedFlowInfo.flag and upBytes
                        // in onEvent(TypedFlowInfo).
                        int fUsedPercent = trafficInfo.getfUsedPercent();
                        strTitle = Html.fromHtml(EmojiFormatter.FormatEmoji(context.getResources().getString(R.string.data_plan_overused_title, String.valueOf(fUsedPercent), FileSizeFormatter.formatFileSize(context, trafficInfo.getlSubplus()))));
                        rv.setTextViewText(R.id.tv_push_title, strTitle);
                        rv.setTextViewText(R.id.btn_function, context.getResources().getString(R.string.data_plan_overused_btn));
                        speedBoostIntent = FamilyNavigator.getMainIntent(context, 3, true,
                                "click_notification_data_plan");
                        speedBoostIntent.putExtra("show_splash_page", true);
                        speedBoostIntent.putExtra("notifyId", pushType);
                        NotificationStatistics.postShowNotifyCation(context, "show_notification_data_plan");
                        contentIntent = PendingIntent.getActivity(context, 7, speedBoostIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        break;
                    default:
                        tag = 0;
                        break;
                }
                break;
            case 10:
                String appName1 = trafficInfo.getTrafficTopAppName();
                // The connection count comes from AppConnectInfo through onEvent(AppConnectInfo),
                // and the app name fills the first placeholder.
                strTitle = Html.fromHtml(context.getResources().getString(R.string.push_back_connect_title, appName1, AppRunningUtils.formatNumber(context, trafficInfo.getConnectCount())));
                rv.setTextViewText(R.id.tv_push_title, strTitle);
                rv.setTextViewText(R.id.btn_function, context.getText(R.string.push_back_connect_button));
                speedBoostIntent = FamilyNavigator.getSpeedBoostIntent(context, "click_notification_back_connect", appInfo, 10, true);
                speedBoostIntent.putExtra("notifyId", pushType);
                NotificationStatistics.postShowNotifyCation(context, "show_notification_back_connect");
                contentIntent = PendingIntent.getActivity(context, 10, speedBoostIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                RedPointManager.getInstance(context).tryShowRedpointModBoost();
                break;
            case 12:
                // "cpu_percent" is the only key onEvent(EventNotificationCpuInfo) puts in appInfo.
                // Its value feeds both the title and the process screen intent, together with the
                // per-process map carried in trafficInfo.
                strTitle = Html.fromHtml(context.getResources().getString(R.string.cpu_notification_title, AppRunningUtils.formatNumber(context, appInfo.get("cpu_percent").cpuPercent)));
                rv.setTextViewText(R.id.tv_push_title, strTitle);
                rv.setTextViewText(R.id.btn_function, context.getResources().getString(R.string.push_btn_repair));

                speedBoostIntent = FamilyNavigator.getProcessInfoIntentNotify(context, "click_notification_cpu", true, trafficInfo.getMap(), appInfo.get("cpu_percent").cpuPercent);

                speedBoostIntent.putExtra("notifyId", pushType);
                NotificationStatistics.postShowNotifyCation(context, "show_notification_cpu");
                contentIntent = PendingIntent.getActivity(context, 12, speedBoostIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                RedPointManager.getInstance(context).tryShowRedpointModBoost();
                tag = 1;
                break;
            case 13:
                strTitle = EmojiFormatter.FormatEmoji(context.getString(R.string.speedboost_notify_title));
                rv.setTextViewText(R.id.tv_push_title, strTitle);
                rv.setTextViewText(R.id.btn_function, context.getString(R.string.speedboost_notify_button));

                speedBoostIntent = FamilyNavigator.getSpeedBoostIntent(context, "click_notification_speed_boost", appInfo, pushType, true);

                speedBoostIntent.putExtra("notifyId", pushType);
                NotificationStatistics.postShowNotifyCation(context, "show_notification_speed_boost");
                contentIntent = PendingIntent.getActivity(context, 13, speedBoostIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                RedPointManager.getInstance(context).tryShowRedpointModBoost();
                tag = 1;
                break;
            case 16:
                strTitle = context.getString(R.string.vpnrestart_notify_title);
                rv.setTextViewText(R.id.tv_push_title, strTitle);
                rv.setTextViewText(R.id.btn_function, context.getString(R.string.vpnrestart_notify_button));

                // The VPN restart push opens the main intent with first int 1, while the data plan
                // pushes pass 3.
                speedBoostIntent = FamilyNavigator.getMainIntent(context, 1, true, "click_notification_vpn_restart");

                speedBoostIntent.putExtra("notifyId", pushType);
                NotificationStatistics.postShowNotifyCation(context, "show_notification_vpn_restart");
                contentIntent = PendingIntent.getActivity(context, 16, speedBoostIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                tag = 1;
                break;
            default:
                tag = 0;
                break;
        }
        // Auto-cancel removes the notification when tapped, the shared group key bundles all of
        // these pushes, and the limiter posts it under pushType as its id.
        if (tag == 1) {
            builder.setContent(rv)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(0)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(strTitle).setGroup("com.fentedex.netmaster.custom_notifi")
                    .setContentIntent(contentIntent);

            final Notification notification = builder.build();
            // Assigns the same drawable to the Notification's deprecated icon field after build,
            // alongside the builder's small icon.
            notification.icon = R.drawable.notification_icon;
            notificationHelper.postNotify(pushType, notification);
        }
    }

    /**
     * Returns true when a push must be suppressed, otherwise counts the push for today.
     */
    public boolean stopPushTools(String keyTime, String keyTimes, int times) {
        // Checks run in order and the first failing one returns true: quiet period, the 45-minute
        // global gap (2700000 ms), the 90-minute gap (5400000 ms) since this kind's keyTime, the
        // hour window, the no-plan three-day rule, then the daily counter. keyTime is never
        // written here; each caller writes it after showing its notification.
        long currentTime = System.currentTimeMillis();
        if (isInQuietPeriod(currentTime)) {
            return true;
        }
        // at least 45 minutes between any two pushes, except for the listed kinds
        if (currentTime - context.getSharedPreferences("remote_service_config", 0).getLong("last_all_push_time", 0) < 2700000L
                && !keyTimes.equals("times_dataplan_noneset")
                && !keyTimes.equals("times_dataplan_overused")
                && !keyTimes.equals("back_connections_times")
                && !keyTimes.equals("times_safe")
                && !keyTimes.equals("cpu_usage")
                ) {
            // Example: the last push was 20 minutes ago. keyTimes "times_signal" is suppressed
            // here, while "times_safe" goes on to the per-kind checks.
            return true;
        } else {
            Calendar c = Calendar.getInstance();
            int todayDay = c.get(Calendar.DAY_OF_YEAR);
            // The default of currentTime minus 5400000 makes a kind that was never pushed pass the
            // 90-minute check, since the difference is exactly 5400000.
            long lastTime = context.getSharedPreferences("remote_service_config", 0)
                    .getLong(keyTime, currentTime - 5400000L);
            // push_day is one day-of-year marker shared by every push kind. Each counter also
            // keeps the day it was started under keyTimes + "_day", so a counter left from an
            // earlier day is started again instead of being compared as today's count.
            int pushDay = context.getSharedPreferences("remote_service_config", 0)
                    .getInt("push_day", 1);
            int timesDay = context.getSharedPreferences("remote_service_config", 0)
                    .getInt(keyTimes + "_day", 0);
            int currentTimes = context.getSharedPreferences("remote_service_config", 0)
                    .getInt(keyTimes, 0);
            // Example: this kind last pushed 60 minutes ago, so 3600000 < 5400000 and it is
            // suppressed. At 100 minutes it continues.
            if (currentTime - lastTime >= 5400000L) {
                // only push between 7:00 and 22:59
                int currentHour = c.get(Calendar.HOUR_OF_DAY);
                if (23 > currentHour && currentHour > 6) {
                    // Example: push_day 100 and today 101 or 102 are suppressed, and today 103
                    // continues. Because push_day is shared, any kind's first push of a day
                    // restarts this wait. Across a year end, today 2 against push_day 364 gives
                    // 362 and continues.
                    if (keyTimes.equals("times_dataplan_noneset")
                            && Math.abs(todayDay - pushDay) < 3) {
                        return true;
                    }

                    // Example with times 3: a stored count of 2 for today becomes 3 and the push
                    // is allowed; a stored count of 3 is suppressed.
                    if (todayDay == timesDay) {
                        if (currentTimes >= times) {
                            return true;
                        } else {
                            context.getSharedPreferences("remote_service_config", 0)
                                    .edit().putInt(keyTimes, currentTimes + 1).commit();
                            return false;
                        }
                    } else {
                        // First allowed push of this kind today: push_day and the counter's day
                        // move to today and this counter starts at 1, counting the push being
                        // allowed now.
                        context.getSharedPreferences("remote_service_config", 0).edit()
                                .putInt("push_day", todayDay).commit();
                        context.getSharedPreferences("remote_service_config", 0).edit()
                                .putInt(keyTimes + "_day", todayDay).commit();
                        context.getSharedPreferences("remote_service_config", 0).edit()
                                .putInt(keyTimes, 1).commit();
                        return false;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * True when the day-of-year stored under keyTime equals today's. An unset key reads as 1, so
     * on the first day of the year it counts as already shown.
     */
    public static boolean isShowPushDay(Context context, String keyTime) {
        Calendar c = Calendar.getInstance();
        int todayDay = c.get(Calendar.DAY_OF_YEAR);
        int pushDay = context.getSharedPreferences("remote_service_config", 0)
                .getInt(keyTime, 1);
        return todayDay == pushDay;
    }

    /**
     * Marks today under keyTime, so isShowPushDay with the same key returns true until the day of
     * the year changes.
     */
    public static void setShowPushDay(Context context, String keyTime) {
        Calendar c = Calendar.getInstance();
        int todayDay = c.get(Calendar.DAY_OF_YEAR);
        context.getSharedPreferences("remote_service_config", 0).edit()
                .putInt(keyTime, todayDay).commit();
    }

    /**
     * Read-only twin of stopPushTools with the opposite sense: true means a push would be allowed.
     * It has no quiet period, hour window, exempt list or three-day rule, and it never increments
     * the counter.
     */
    public static boolean checkShowCondition(String keyTime,
                                             String keyTimes, int times, Context context) {

        long currentTime = System.currentTimeMillis();
        if (currentTime - context.getSharedPreferences("remote_service_config", 0)
                .getLong("last_all_push_time", 0) < 2700000L) {
            return false;
        } else {
            Calendar c = Calendar.getInstance();
            int todayDay = c.get(Calendar.DAY_OF_YEAR);
            long lastTime = context.getSharedPreferences("remote_service_config", 0)
                    .getLong(keyTime, currentTime - 5400000L);
            int timesDay = context.getSharedPreferences("remote_service_config", 0)
                    .getInt(keyTimes + "_day", 0);
            int currentTimes = context.getSharedPreferences("remote_service_config", 0)
                    .getInt(keyTimes, 0);
            if (currentTime - lastTime >= 5400000L) {
                // Example: a counter last started on an earlier day passes whatever its count is.
                // A counter at 1 today with times 1 fails and the method returns false.
                if (todayDay != timesDay
                        || currentTimes < times) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * No pushes within 30 minutes of install or within one minute after the service started.
     */
    private boolean isInQuietPeriod(long currentTime) {
        // Math.abs makes a clock set before the install time still count as near it. Example:
        // installed 20 minutes ago gives 1200000, which is at most 1800000, so pushes stay quiet.
        long installtime = DateUtils.getInStallTime();
        long sinceInstallMs = Math.abs(currentTime - installtime);
        if (sinceInstallMs <= 1800000L) {
            return true;
        }
        // Measured from WifiRemoteService's creation time, so the service instance must exist when
        // this runs.
        long sinceServiceStartMs = currentTime - WifiRemoteService.getInstance().getCreateTime();
        if (sinceServiceStartMs < 60000L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Type 1 is the mobile traffic push (pushType 3, at most 3 a day), type 2 background traffic
     * (pushType 5, 3 a day), and type 3 wifi safety (pushType 1, 2 a day, exempt from the
     * 45-minute gap). Each branch writes its own timestamp and last_all_push_time only after
     * showPushToolsBar returns.
     */
    public void onEvent(AppInfoEvent event) {

        int type = event.type;
        Map<String, AppTrafficAlert> map = event.appInfo;
        switch (type) {
            case 1:
                if (map != null) {
                    if (stopPushTools("last_time_mobile_traffic", "times_mobile", 3)) return;
                    Set<Map.Entry<String, AppTrafficAlert>> entry = map.entrySet();
                    // The app is the key the map's iterator yields first. The Map type defines no
                    // order, so this is not a ranking.
                    String pname = entry.iterator().next().getKey().toString();
                    if (BoostWhiteList.isGooglePackage(pname)) return;
                    AppTrafficInfo trafficInfo = new AppTrafficInfo();
                    // If the package has no installed application info, nothing is shown and
                    // neither timestamp is written.
                    try {
                        trafficInfo.setTrafficTopAppName(pm.getApplicationInfo(pname, PackageManager.GET_META_DATA).loadLabel(pm).toString());
                        showPushToolsBar(3, trafficInfo, event.appInfo);
                        context.getSharedPreferences("remote_service_config", 0).edit().putLong("last_time_mobile_traffic", System.currentTimeMillis()).commit();
                        writeLastPushTime();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case 2:
                if (map != null && event != null && event.appInfo != null && event.appInfo.size() > 0) {
                    if (stopPushTools("last_time_back_traffic", "times_back", 3)) return;
                    AppTrafficInfo tInfo = new AppTrafficInfo();
                    // The number of entries in the alert map becomes the count shown in the
                    // background traffic title.
                    tInfo.setBackTrafficTop(map.size());
                    showPushToolsBar(5, tInfo, event.appInfo);
                    context.getSharedPreferences("remote_service_config", 0).edit().putLong("last_time_back_traffic", System.currentTimeMillis()).commit();
                    writeLastPushTime();

                }

                break;
            case 3:
                // An event count of 5 pushes nothing; any other count pushes the wifi safety
                // notification.
                if (event.count != 5) {
                    if (stopPushTools("last_time_not_safe", "times_safe", 2))
                        return;
                    AppTrafficInfo tInfo = new AppTrafficInfo();
                    // event.remark fills the network name placeholder in the safety title.
                    tInfo.setStrSSID(event.remark);
                    showPushToolsBar(1, tInfo, null);
                    context.getSharedPreferences("remote_service_config", 0).edit().putLong("last_time_not_safe", System.currentTimeMillis()).commit();
                    writeLastPushTime();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pushes a data plan notification when no plan is set or the plan is overused.
     */
    public void onEvent(TypedFlowInfo info) {
        // Type 1 is the no-plan push, allowed once a day and subject to the three-day rule. Type 2
        // is the overused push, allowed twice a day. Both are exempt from the 45-minute gap, and
        // any other type does nothing.
        boolean isPush = false;
        AppTrafficInfo ti = new AppTrafficInfo();
        int pushType = 0;
        int times = 0;
        String sdtTime = "";
        String sdtTimes = "";

        switch (info.type) {
            case 1:
                isPush = true;
                sdtTime = "data_plan_warnning";
                sdtTimes = "times_dataplan_noneset";
                pushType = 1;
                times = 1;
                break;
            case 2:
                sdtTime = "data_overused_warnning";
                sdtTimes = "times_dataplan_overused";
                isPush = true;
                pushType = 2;
                times = 2;
                break;
            default:
                break;
        }
        if (isPush) {
            ti.setPushType(pushType);
            // stopPushTools returns true to suppress, so a true value ends the handler here.
            boolean isPushAllow = stopPushTools(sdtTime, sdtTimes, times);
            if (isPushAllow) {
                return;
            }
            // flag, upBytes and downBytes are stored as fUsedPercent, lSubplus and lTodayFlow;
            // showPushToolsBar's overused title reads the first two.
            ti.setfUsedPercent(info.flag);
            ti.setlSubplus(info.upBytes);
            ti.setlTodayFlow(info.downBytes);
            showPushToolsBar(7, ti, null);
            context.getSharedPreferences("remote_service_config", 0).edit()
                    .putLong(sdtTime, System.currentTimeMillis()).commit();
            writeLastPushTime();
        }
    }

    /**
     * Pushes the daily data usage report once a day between 19:00 and 21:59.
     */
    public void onEvent(FlowCounter flowCounter) {
        // Not throttled by stopPushTools. It is limited to one report a day by the
        // "push_datausage_day" marker and does not write last_all_push_time.
        if (context == null) return;
        Context mContext = context;
        // When both server config checks are true, no notification is pushed at all.
        if (ServerConfig.showDataDailytWindow(mContext)
                && ServerConfig.getDataDailyReportWindowSwitch(mContext)) return;
        if (flowCounter == null) return;
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (!(19 <= currentHour
                && currentHour <= 21)) return;


        long todayRawData = TrafficDataManager.getInstance(mContext).getTodayValue();
        // A zero value from TrafficDataManager falls back to the counter's mobileBytes.
        if (todayRawData == 0) {
            todayRawData = flowCounter.mobileBytes;
        }

        ArrayList<TrafficRankInfo> infoList = TrafficDataManager.getInstance(mContext.getApplicationContext()).getRankInfoListToday();

        int appCount = 0;
        if (infoList != null) {
            TrafficRankInfo.fillAppInfo2(infoList, TrafficRankInfo.createOsAAndRemoveList(mContext), mContext);
            // The app count is taken after fillAppInfo2 has processed the list.
            appCount = infoList.size();
        }

        String strPrefix = "";
        // Example: today's value and mobileBytes both 0 leave strPrefix empty, so the title is
        // empty and the handler returns before marking the day. A later event the same evening can
        // still push.
        if (todayRawData > 0) {
            if (appCount > 0) {
                strPrefix = String.valueOf(context.getString(R.string.data_usage_today_title_apps, appCount, FileSizeFormatter.formatFileSize(context, todayRawData)));
            } else {
                strPrefix = String.valueOf(context.getString(R.string.data_usage_today_title, FileSizeFormatter.formatFileSize(context, todayRawData)));
            }
        }

        strPrefix = EmojiFormatter.FormatEmoji(strPrefix);
        Spanned strTitle = Html.fromHtml(strPrefix);

        if (strTitle.toString().equals("")) return;

        // The day is marked only after posting, so a day is spent only by a report that was
        // actually shown.
        if (!isShowPushDay(context, "push_datausage_day")) {
            NotificationCompat.Builder builder = notificationHelper.getNotiBuilder();
            RemoteViews rv = createPushViews();
            rv.setTextViewText(R.id.tv_push_title, strTitle);
            rv.setTextViewText(R.id.btn_function, context.getText(R.string.data_usage_today_btn));
            Intent speedBoostIntent = FamilyNavigator.getDataUsageReportIntent(context, true);
            speedBoostIntent.putExtra("show_splash_page", true);
            speedBoostIntent.putExtra("NOTIFICATION_FLAG", "click_notification_data_usage");
            // The report always uses id and request code 6, so a new report replaces an unread
            // one.
            speedBoostIntent.putExtra("notifyId", 6);
            NotificationStatistics.postShowNotifyCation(context, "show_notification_data_usage");
            PendingIntent contentIntent = PendingIntent.getActivity(context, 6, speedBoostIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            builder.setContent(rv)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(0)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(strTitle).
                            setGroup("com.fentedex.netmaster.custom_notifi")
                    .setContentIntent(contentIntent);
            final Notification notification = builder.build();
            notification.icon = R.drawable.notification_icon;
            notificationHelper.postNotify(6, notification);

            setShowPushDay(context, "push_datausage_day");

        }
    }

    /**
     * Pushes a weak wifi signal notification.
     */
    public void onEvent(EventWeakerSignal event) {
        // The setting defaults to true, so the push is on unless the user turned it off.
        if (!SettingsManager.getSettingInstance(context).getBoolean("is_show_wifi_signal", true)) {
            return;
        }

        // At most 3 a day and subject to the 45-minute gap, because "times_signal" is not in the
        // exempt list.
        if (stopPushTools("last_time_signal", "times_signal", 3)) return;
         AppTrafficInfo tInfo = new AppTrafficInfo();
        showPushToolsBar(2, tInfo, null);
        context.getSharedPreferences("remote_service_config", 0)
                .edit().putLong("last_time_signal", System.currentTimeMillis()).commit();
        writeLastPushTime();


    }

    /**
     * Pushes a notification asking to restart the firewall VPN.
     */
    public void onEvent(EventFirewallVpnException event) {
        // Not throttled and posted with null trafficInfo, which case 16 never reads. The time is
        // stored through SettingsManager rather than "remote_service_config", and
        // last_all_push_time is left unchanged.
        showPushToolsBar(16, null, null);
        SettingsManager.getSettingInstance(context).setLong("vpn_restart_notification_time", System.currentTimeMillis());
    }

    /**
     * Cancels the matching push notification.
     */
    public void onEvent(EventToosBarIsShow event) {

        // Types 1 and 2 cancel the wifi safety and weak signal notifications, whose ids equal
        // their pushType. Other types are ignored.
        switch (event.getType()) {
            case 1:
                cancelNotification(1);
                break;
            case 2:
                cancelNotification(2);
                break;

            default:
                break;
        }
    }

    /**
     * Pushes a notification about an app's background connections.
     */
    public void onEvent(AppConnectInfo info) {
        if (null == info) return;
        // At most once a day and exempt from the 45-minute gap. The map built below holds one
        // entry keyed by package name with tcpCount set, for the speed boost intent.
        if (stopPushTools("back_connections", "back_connections_times", 1))
            return;
        if (BoostWhiteList.isGooglePackage(info.getpName())) {
            return;
        }
        AppTrafficInfo ati = new AppTrafficInfo();
        ati.setTrafficTopAppName(info.getAppName());
        ati.setpName(info.getpName());
        ati.setConnectCount(info.getConnect_count());
        HashMap<String, AppTrafficAlert> map = new HashMap<String, AppTrafficAlert>();
        AppTrafficAlert appTrafficAlert = new AppTrafficAlert();
        appTrafficAlert.tcpCount = info.getConnect_count();
        map.put(info.getpName(), appTrafficAlert);
        showPushToolsBar(10, ati, map);
        context.getSharedPreferences("remote_service_config", 0).edit().putLong("back_connections", System.currentTimeMillis()).commit();
        writeLastPushTime();
    }

    /**
     *
     * @param event event info
     */
    public void onEvent(EventNotificationCpuInfo event) {
        // At most 3 a day and exempt from the 45-minute gap.
        if (stopPushTools("last_cpu_time", "cpu_usage", 3)) return;
        HashMap<String, AppTrafficAlert> map = new HashMap<>();
        AppTrafficAlert appTrafficAlert = new AppTrafficAlert();
        // The total CPU percent goes under "cpu_percent", the key case 12 of showPushToolsBar
        // reads.
        appTrafficAlert.cpuPercent = event.cpuInfo.getTotalCpuPercent();
        map.put("cpu_percent", appTrafficAlert);
        AppTrafficInfo tInfo = new AppTrafficInfo();

        tInfo.setMap(event.cpuInfo.getMap());
        showPushToolsBar(12, tInfo, map);
        context.getSharedPreferences("remote_service_config", 0).edit().putLong("last_cpu_time", System.currentTimeMillis()).commit();
        writeLastPushTime();
    }

    /**
     * Pushes the speed boost notification.
     */
    public void onEvent(EventSpeedBoost event) {
        // Not throttled by stopPushTools. It still marks "push_speedboost_day" and
        // last_all_push_time, so other pushes wait 45 minutes after it.
        showPushToolsBar(13, null, null);
        setShowPushDay(context, "push_speedboost_day");
        writeLastPushTime();
    }

    /**
     * This is the timestamp stopPushTools and checkShowCondition compare against 2700000 ms.
     * Callers write it after posting.
     */
    public void writeLastPushTime() {
        context.getSharedPreferences("remote_service_config", 0).edit().putLong("last_all_push_time", System.currentTimeMillis()).commit();
    }


    /**
     * Pushes a wifi device scan notification, or a hint to enable device protection.
     */
    public void onEvent(EventScanWifiDeviceUpdateNew event) {
        // With device protection off, the user gets a hint to enable it; otherwise the scan result
        // itself is pushed.
        boolean isDeviceProtectEnabled = AppUtils.isDeviceProtectEnabled(context);
        if (!isDeviceProtectEnabled) {
            showDeviceProtectNotification();
        } else {
            showSpoofNotification(event);
        }
    }

    private void showSpoofNotification(EventScanWifiDeviceUpdateNew event) {
        if (event == null) {
            return;
        }
        // Nothing is pushed when neither new nor blacklisted devices were found.
        if (event.newDeviceCount <= 0 && event.blackDeviceCount <= 0) {
            return;
        }

        // At most once a day and subject to the 45-minute gap.
        if (stopPushTools("last_spoof_time", "spoof_network", 1))
            return;

        // Blacklisted devices take precedence. Example: new 2 and black 0 gives the new-device
        // title with 2; new 2 and black 1 gives the blacklisted title with 1.
        boolean isNewDevPush = (event.blackDeviceCount == 0);
        int deviceCount = isNewDevPush ? event.newDeviceCount : event.blackDeviceCount;
        NotificationCompat.Builder builder = notificationHelper.getNotiBuilder();
        RemoteViews rv = createPushViews();
        Spanned strTitle = Html.fromHtml(context.getString(
                isNewDevPush ? R.string.push_wifi_scan_newdev_title : R.string.push_wifi_scan_blackdev_title,
                deviceCount));
        rv.setTextViewText(R.id.tv_push_title, strTitle);
        rv.setTextViewText(R.id.btn_function, context.getText(R.string.push_wifi_scan_newdev_btn));
        Intent intent = FamilyNavigator.getSpyProtect(context, null, 1);
        intent.putExtra("show_splash_page", true);
        intent.putExtra("NOTIFICATION_FLAG", "click_notification_wifi_scan_newdev");
        intent.putExtra("notifyId", 8);

        NotificationStatistics.postShowNotifyCation(context, "show_notification_wifi_scan_newdev");
        // Fixed request code and id 8, so a newer scan push replaces the older one.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                8, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContent(rv)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.wifi_icon)
                .setWhen(System.currentTimeMillis())
                .setPriority(0)
                .setContentTitle(context.getString(R.string.app_name))
                .setGroup("com.fentedex.netmaster.custom_notifi")
                .setContentText(strTitle)
                .setContentIntent(contentIntent);
        final Notification notification = builder.build();
        notification.icon = R.drawable.wifi_icon;
        notificationHelper.postNotify(8, notification);

        context.getSharedPreferences("remote_service_config", 0)
                .edit()
                .putLong("last_spoof_time", System.currentTimeMillis())
                .commit();
        writeLastPushTime();

    }

    private void showDeviceProtectNotification() {
        // Reads "last_spoof_time" for its 90-minute spacing, but keeps its own daily counter and
        // writes only last_all_push_time afterwards. Its spacing is therefore measured from the
        // last scan notification.
        if (stopPushTools("last_spoof_time", "device_protect_times", 1))
            return;
        NotificationCompat.Builder builder = notificationHelper.getNotiBuilder();
        RemoteViews rv = createPushViews();
        Spanned strTitle = Html.fromHtml(context.getString(R.string.push_device_protect_notopen_title));
        rv.setTextViewText(R.id.tv_push_title, strTitle);
        rv.setTextViewText(R.id.btn_function, context.getText(R.string.push_device_protect_btn));
        // Opens the devices screen with argument 5 and posts under id 9.
        Intent intent2 = FamilyNavigator.getDevicesIntent(context, 5);
        intent2.putExtra("NOTIFICATION_FLAG", "click_notification_device_protect_notopen");
        intent2.putExtra("notifyId", 9);

        NotificationStatistics.postShowNotifyCation(context, "show_notification_device_protect_notopen");
        PendingIntent contentIntent = PendingIntent.getActivity(context, 9, intent2, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContent(rv)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.wifi_icon)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(strTitle).setGroup("com.fentedex.netmaster.custom_notifi").setPriority(0)
                .setContentIntent(contentIntent);
        final Notification notification = builder.build();
        notification.icon = R.drawable.wifi_icon;
        notificationHelper.postNotify(9, notification);
        writeLastPushTime();

    }

    /**
     * Stores the time through SettingsManager under "device_protect_last_push_time"; no code in
     * this class reads that key.
     */
    public static void setDeviceProtectLastPushTime(Context context, long time) {
        SettingsManager.getSettingInstance(context).setLong("device_protect_last_push_time", time);
    }
}
