/*
 * Records notification show and click events and sends them to a server through
 * ApiParamUtils.postNotifyData, keeping a count of unsent reports for each event in the
 * "wifiAcceleration" preferences. When a direct post gets a null JSON response, its callback
 * increments the preference entry keyed by the event name. uploadNotifyCation later walks a fixed
 * list of such keys on a single-threaded executor and re-posts each pending count, writing the
 * stored count minus one back whenever a response arrives. Show events are posted as type 1 and
 * clicks as type 2. The class also logs page stay time to Flurry and limits active-entrance show
 * reports to one per day once a day has passed since install.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.fentedex.netmaster.ApplicationEx;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationStatistics {
	public static String advertisingId = "empty";

	/**
	 * A single thread runs both the upload passes and the show posts, one at a time in the order
	 * they were queued and off the caller's thread.
	 */
	private static ExecutorService notifyExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Always sets both "gaid" and "ad_tracking" unless a put itself throws. With limit-ad-tracking
	 * on, gaid is empty and ad_tracking is false. Any exception from the lookup gives the same
	 * empty/false pair, including the one getAdvertisingIdInfo throws when it is called on the
	 * main thread.
	 */
	protected static void putGaid(Context context, JSONObject json) throws JSONException {
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			final boolean isLAT = adInfo.isLimitAdTrackingEnabled();
			json.put("gaid", isLAT ? "" :  adInfo.getId());
			json.put("ad_tracking", !isLAT);
		} catch (Exception e) {
			json.put("gaid", "");
			json.put("ad_tracking", false);
		}
	}

	/**
	 * Queues one task that retries the pending count for each listed key. A single editor is
	 * shared by every call, so all retry callbacks commit through it. A key that the post methods
	 * count but that is missing from this list is never retried.
	 */
	public static void uploadNotifyCation(final Context context) {
		notifyExecutor.execute(new Runnable() {

			@Override
			public void run() {
				final SharedPreferences settingPreference = context.getSharedPreferences("wifiAcceleration", 0);
				SharedPreferences.Editor e = settingPreference.edit();
				postPendingNotifyStats(context, settingPreference, e, "show_notification_connect_strange");
				postPendingNotifyStats(context, settingPreference, e, "show_notification_back_traffic");
				postPendingNotifyStats(context, settingPreference, e, "show_notification_3g_4g_traffic");
				postPendingNotifyStats(context, settingPreference, e, "show_notification_traffic_occupation");
				postPendingNotifyStats(context, settingPreference, e, "show_notification_weak_signals");
				postPendingNotifyStats(context, settingPreference, e, "show_notification_data_plan");
				postPendingNotifyStats(context, settingPreference, e, "show_notification_wifi_scan_newdev");
				postPendingNotifyStats(context, settingPreference, e, "show_notification_data_usage");
				postPendingNotifyStats(context, settingPreference, e, "show_notification_back_connect");
				postPendingNotifyStats(context, settingPreference, e, "show_notification_device_protect_notopen");
				postPendingNotifyStats(context, settingPreference, e, "show_notification_lockscreen_apps");
				postPendingNotifyStats(context, settingPreference, e, "show_notification_cpu");
				postPendingNotifyStats(context, settingPreference, e, "show_notification_safe");


				// These names contain no "click_", so getNotifyType sends them as type 1.
				postPendingNotifyStats(context, settingPreference, e, "show_active_entrance_lock");
				postPendingNotifyStats(context, settingPreference, e, "show_active_entrance_popwindow");
				postPendingNotifyStats(context, settingPreference, e, "show_active_entrance_push");
				postPendingNotifyStats(context, settingPreference, e, "show_active_entrance_toolbar");
				postPendingNotifyStats(context, settingPreference, e, "show_active_entrance_other");


				// These names contain "click_" and are sent as type 2.
				postPendingNotifyStats(context, settingPreference, e, "click_notification_3g_4g_traffic");
				postPendingNotifyStats(context, settingPreference, e, "click_notification_back_traffic");
				postPendingNotifyStats(context, settingPreference, e, "click_notification_connect_strange");
				postPendingNotifyStats(context, settingPreference, e, "click_notification_traffic_occupation");
				postPendingNotifyStats(context, settingPreference, e, "click_notification_weak_signals");
				postPendingNotifyStats(context, settingPreference, e, "click_notification_data_plan");
				postPendingNotifyStats(context, settingPreference, e, "click_notification_wifi_scan_newdev");
				postPendingNotifyStats(context, settingPreference, e, "click_notification_data_usage");
				postPendingNotifyStats(context, settingPreference, e, "click_notification_back_connect");
				postPendingNotifyStats(context, settingPreference, e, "click_notification_device_protect_notopen");
				postPendingNotifyStats(context, settingPreference, e, "click_notification_lockscreen_apps");
				postPendingNotifyStats(context, settingPreference, e, "click_notification_cpu");
				postPendingNotifyStats(context, settingPreference, e, "click_notification_safe");

			}
		});
	}

	/**
	 * Reads the stored count once and issues that many posts back to back without waiting for
	 * replies. Each callback with a non-null response reads the current stored count and writes it
	 * minus one. For example, a stored 3 fires three posts. The class lock covers only the loop
	 * that issues the posts, not the later callbacks.
	 */
	private static synchronized void postPendingNotifyStats(Context context, final SharedPreferences settingPreference, final SharedPreferences.Editor e, final String notifyCationName) {
		int pendingTimes = settingPreference.getInt(notifyCationName, 0);
		// The local copy is only a countdown and does not change the stored value. A count of zero
		// or below issues no post.
		while (pendingTimes > 0) {
			ApiParamUtils.postNotifyData(context, getNotifyType(notifyCationName), notifyCationName, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject jsonObject, AjaxStatus httpResponse) {
					// A null response leaves the stored count as it is, so the key is posted again
					// on the next upload pass.
					if(jsonObject!=null){
					int pendingTimes = settingPreference.getInt(notifyCationName, 0);
						e.putInt(notifyCationName,pendingTimes-1 );
						e.commit();
					}

				}
			});
			pendingTimes--;
		}
	}


	/**
	 * A name containing "click_" anywhere maps to 2 and every other name maps to 1. For example,
	 * "click_notification_cpu" gives 2 and "show_notification_cpu" gives 1.
	 */
	private static int getNotifyType(String notifyCationName) {
		if (notifyCationName.contains("click_")) {//点击事件
			return 2;
		}
		return 1;
	}

	/**
	 * Posts the click right away as type 2 and ignores a null or empty name. Nothing is stored on
	 * success. On a null response the count under baseIntent goes up by one, so uploadNotifyCation
	 * can resend it if the name is in its list.
	 */
	public static void statisticsNotificationClick(final String baseIntent, final Context context) {
		if (!TextUtils.isEmpty(baseIntent)) {
			ApiParamUtils.postNotifyData(context, 2, baseIntent, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject jsonObject, AjaxStatus httpResponse) {
					if (jsonObject == null) {
						final SharedPreferences settingPreference = context.getSharedPreferences("wifiAcceleration", 0);
						SharedPreferences.Editor e = settingPreference.edit();
						int pendingTimes = settingPreference.getInt(baseIntent, 0);
						// The pre-increment stores the old value plus one, so a key at 0 becomes
						// 1.
						e.putInt(baseIntent, ++pendingTimes);
						e.commit();
					}
				}
			});
		}
	}


	public static void statisticsStayTime(String pageName, long startTime) {
		long timeDelta = System.currentTimeMillis() - startTime;
		// A startTime of 0 means the start was never recorded. A non-positive delta, from a clock
		// change or the same millisecond, is dropped as well.
		if (startTime == 0 || timeDelta <= 0) {
			return;
		}
		Map<String, String> event = new HashMap<>();
		// Division truncates to whole seconds, so 2500 ms is logged as "2s". The event name is a
		// fixed prefix plus pageName, which gives each page its own Flurry event.
		event.put("time", timeDelta / 1000 + "s");
		FlurryAgent.logEvent("停留时间" + pageName, event);
	}

	public static void postNewUserActionCation(final Context context) {
	}

	/**
	 * Queues the post on notifyExecutor as type 1, so it is sent after any upload pass already
	 * queued. A null response increments the stored count under notifyType, the same way
	 * statisticsNotificationClick does.
	 */
	public static void postShowNotifyCation(final Context context, final String notifyType) {
		notifyExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ApiParamUtils.postNotifyData(context, 1, notifyType, new AjaxCallback<JSONObject>() {

							@Override
							public void callback(String url, JSONObject jsonObject, AjaxStatus httpResponse) {
								if (jsonObject == null) {
									final SharedPreferences settingPreference = context.getSharedPreferences("wifiAcceleration", 0);
									SharedPreferences.Editor e = settingPreference.edit();
									int pendingTimes = settingPreference.getInt(notifyType, 0);
									e.putInt(notifyType, ++pendingTimes);
									e.commit();
								}
							}
						}
				);
			}
		});
	}

	public static void tryStaticActiveEntrance(Context context, String notifyCationName) {
		long installTime = DateUtils.getInStallTime();
		long curTime = System.currentTimeMillis();
		SharedPreferences preference0d = ApplicationEx.getInstance().getGlobalSettingPreference();
		long lastActiveEntranceStaticsicTime = preference0d.getLong("lastStaticActiveEntrance", 0);
		long oneDayWithMilli = 24 * 60 * 60 * 1000;
		// Both gaps must exceed 24 hours. The stored time defaults to 0, so the first check after
		// day one passes. For example, an app installed 30 h ago that last reported 10 h ago posts
		// nothing.
		if (curTime - installTime > oneDayWithMilli && curTime - lastActiveEntranceStaticsicTime > oneDayWithMilli) {
			NotificationStatistics.postShowNotifyCation(context, notifyCationName);
			// The timestamp is written as soon as the post is queued, before it completes. A
			// failed post therefore still starts the next 24-hour wait, and the failure is counted
			// instead by postShowNotifyCation's callback.
			preference0d.edit().putLong("lastStaticActiveEntrance", System.currentTimeMillis()).apply();
		}
	}

}
