/*
 * Decides, on a screen-on trigger, whether to launch one of three popup activities, and records
 * each launch in persistent settings. checkPopupWindow runs the shared gates in
 * checkPopupConditions, tries the speed popup, then the protect popup, and then the signal popup
 * if lastShowTime shows that nothing was launched. canShowPopup runs the same checks in mandatory
 * mode only to set popupType. That value later lets the speed or protect check pass without its
 * own interval or daily limit, and it also lifts most shared gates. showCount is loaded by
 * checkDailyShowLimit and then incremented and stored by whichever show method succeeds, so that
 * check must run before the show.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.activity.ScreenLockProtectActivity;
import com.fentedex.netmaster.activity.ScreenWifiBoostActivity;
import com.fentedex.netmaster.activity.ScreenWifiScanActivity;
import com.fentedex.netmaster.activity.ScreenWifiScanMgrActivity;
import com.fentedex.netmaster.activity.ScreenWifiSignalToastActivity;
import com.fentedex.netmaster.activity.SmartLockActivity;
import com.fentedex.netmaster.beans.BatterySaverAppBean;
import com.fentedex.netmaster.service.WifiRemoteService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Singleton that decides whether to launch the network-speed popup (state 11), the
 * network-speed-protect popup (state 14) or, when neither shows, the signal popup (state 12). Both
 * entry points lock on the class object, so checks and launches never interleave.
 */
public class PopupWindowManager {
	/**
	 * Created lazily by getInstance with double-checked locking; volatile makes sure other threads
	 * see the fully built object.
	 */
	private static volatile PopupWindowManager instance;

	private WifiRemoteService service;
	private final SettingsManager settings;
	/**
	 * Which popup showPopupWindow launches: 11, 12 or 14. It is set just before each call, and any
	 * other value launches nothing.
	 */
	private int popupState = -1;
	/**
	 * Today's count for the popup type most recently checked by checkDailyShowLimit; the show
	 * methods add one and store it under their own key.
	 */
	private int showCount = -2;
	/**
	 * Set by canShowPopup to 11 or 14 to force that popup. It goes back to -1 after a forced speed
	 * or protect popup launches, and at the start of the next canShowPopup call.
	 */
	private int popupType = -1;
	/**
	 * Time of the last successful launch, compared by tryShowNetworkSpeedPopup to learn whether an
	 * earlier step already showed something.
	 */
	private long lastShowTime = 0;
	private List<BatterySaverAppBean> boostAppList;

	/**
	 * Written only by the call-state listener registered in the constructor; true while ringing or
	 * off-hook.
	 */
	private boolean inCall;

	private PopupWindowManager(WifiRemoteService service) {
		this.service = service;
		this.settings = SettingsManager.getSettingInstance(service);
		
		TelephonyManager telephonyMgr = (TelephonyManager) this.service.getSystemService(Context.TELEPHONY_SERVICE);
		// The listener stays registered for the life of the singleton, so inCall follows every
		// call-state change.
		telephonyMgr.listen(new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					inCall = false;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					inCall = true;
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					inCall = true;
					break;
				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * The service passed on the first call is kept; later arguments are ignored once the instance
	 * exists.
	 */
	public static PopupWindowManager getInstance(final WifiRemoteService service) {
		if (instance == null){
			synchronized (PopupWindowManager.class) {
				if (instance == null) {
					instance = new PopupWindowManager(service);
				}
			}
		}
		return instance;
	}
		
	/**
	 * Returns true at once if the listener has seen a call; otherwise checks whether an app that
	 * handles ACTION_CALL is in the foreground.
	 */
	public boolean isCalling() {
		if (inCall) {
			return true;
		}
		
		
		// Every package that can handle the call intent is treated as a phone app for the
		// foreground comparison below.
		final Intent intent = new Intent(Intent.ACTION_CALL);
		final List<ResolveInfo> list = service.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
		if (null == service || null == list) {
			return false;
		}
		
		List<String> phoneApps = new ArrayList<>();
		for (ResolveInfo info : list) {
			phoneApps.add(info.activityInfo.packageName);
		}
		
		// Above API 20 the first entry of the running process list is compared instead of the top
		// task, because getRunningTasks is restricted from API 21 on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) service
					.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
			return processes != null && processes.size() != 0 && phoneApps.contains(processes.get(0).processName);
		} else {
			List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) service
					.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
			return tasks != null && tasks.size() != 0
					&& phoneApps.contains(tasks.get(0).topActivity.getPackageName());
		}

	}
	
	public boolean isMandatoryShowNetworkSpeed() {
		return popupType == 11;
	}

	public boolean isMandatoryShowNetworkSpeedProtect() {
		return popupType == 14;
	}
	
	/**
	 * Only a from value of 1 leads to a launch; other values still run checkPopupConditions and
	 * then do nothing.
	 */
	public void checkPopupWindow(int from) {
		synchronized (PopupWindowManager.class) {
			if (null == service) {
				return;
			}
			
			long currentTimeMillis = System.currentTimeMillis();
			if (checkPopupConditions(from, currentTimeMillis)) {
				switch (from) {
				case 1:
					tryShowNetworkSpeedPopup(currentTimeMillis);
					break;
				}
			}
		}
	}
	
	private void tryShowNetworkSpeedPopup(long time) {
        // The || short-circuits: when 14 is forced, the speed popup is never tried and the protect
        // popup runs directly.
        if (isMandatoryShowNetworkSpeedProtect() || !showNetworkSpeedPopup(time)) {
        	showNetworkSpeedProtectPopup(time);
        }
        // showPopupWindow sets lastShowTime, so it is older than time when neither was shown.
        if (lastShowTime < time) {
        	showSignalPopup(time);
        }
    }
	
	/**
	 * Returns true only when showPopupWindow succeeded, which includes handing the intent over
	 * while the keyguard is locked.
	 */
	private boolean showNetworkSpeedPopup(long currentTimeMillis) {
		if (checkNetworkSpeedPopup(false, currentTimeMillis)) {
            popupState = 11;
            if (showPopupWindow()) {
            	// Clearing the forced type means the next attempt goes through the full interval
            	// and limit checks again.
            	popupType = -1;
                // 更新窗口显示次数，时间等相关数据
            	SettingsManager.updatePopupWindowShowTime(service, currentTimeMillis,
                        "all_popup_window_last_show_time", "popup_window_category_screen_on_last_show_time",
                        "network_speed_popup_window_show_time");

                String[] prefs = new String[]{"network_speed_popup_window_show_times"};
                ++showCount;
                // showCount was loaded by checkDailyShowLimit inside checkNetworkSpeedPopup, so
                // the stored value is today's count plus one.
                setIntSettings(showCount, prefs);
                return true;
            }
        }
		return false;
	}
	
	/**
	 * Returns nothing; tryShowNetworkSpeedPopup learns of success through lastShowTime.
	 */
	private void showNetworkSpeedProtectPopup(long currentTimeMillis) {
        if (checkNetworkSpeedProtectPopup(false, currentTimeMillis)) {
            popupState = 14;
            if (showPopupWindow()) {
            	popupType = -1;
                // 更新窗口显示次数，时间等相关数据
            	SettingsManager.updatePopupWindowShowTime(service, currentTimeMillis,
                        "all_popup_window_last_show_time", "popup_window_category_screen_on_last_show_time",
                        "popup_window_network_speed_protect_last_show_time");

                String[] prefs = new String[]{"popup_window_network_speed_protect_last_show_times"};
               
                ++showCount;
                setIntSettings(showCount, prefs);
            }
        }
    }
	
	/**
	 * Its interval counts from the last screen-on popup of any kind.
	 */
	private void showSignalPopup(long currentTimeMillis) {
		// checkDailyShowLimit is evaluated last, so showCount is loaded for the signal key only
		// when the switch and interval already pass, just before the increment below. The switch
		// defaults to on, the interval to 5 hours and the daily limit to 2.
		if (isSettingEnabled("server_signal_popup_window_switch", 1)
				&& isPopupWindowShowIntervalMeet("popup_window_category_screen_on_last_show_time", 0,
						"server_signal_popup_window_show_interval", 5 * 60 * 60 * 1000, currentTimeMillis)
				&& checkDailyShowLimit("signal_popup_window_show_times", "server_signal_popup_window_show_times", 2)) {
			popupState = 12;
			if (showPopupWindow()) {
				// Only the shared and category stamps are updated; the signal popup has no time
				// key of its own.
				SettingsManager.updatePopupWindowShowTime(service, currentTimeMillis,
						"all_popup_window_last_show_time", "popup_window_category_screen_on_last_show_time");
				++showCount;
				setIntSettings(showCount, "signal_popup_window_show_times");
			}
		}
	}

	/**
	 * Launches the activity for popupState unless a call is in progress or another popup's
	 * activity already exists. While the keyguard is locked, the intent goes to
	 * ApplicationEx.setLockIntent instead of being started, and that still counts as shown.
	 */
	private boolean showPopupWindow() {
        boolean result = false;
        if (service != null && !isCalling()) {
            switch (popupState) {
                case 14: {
                	if (!hasPopupActivity(14)) {
                		Intent protectIntent = new Intent(service, ScreenWifiScanMgrActivity.class);
                		// NEW_TASK is required to start an activity from a service context;
                		// CLEAR_TOP removes any activities above an existing instance of the
                		// target.
                		protectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                		if (KeyguardHelper.isKeyguardLocked(service)) {
                			ApplicationEx.getInstance().setLockIntent(protectIntent);
                			onPopupSkipped();
                		} else {
                			service.startActivity(protectIntent);
                		}
                	} else {
                		return false;
                	}
                }
                break;

                case 11: {
                	if (!hasPopupActivity(11)) {
                		// The boost intent comes ready-made from FamilyNavigator and gets no flags
                		// added here, unlike the other two.
                		Intent boostIntent = FamilyNavigator.getToScreenWifiBoostActivityIntent(service);
                		boostIntent.putExtra("enter_screen_on_function", true);

                		if (KeyguardHelper.isKeyguardLocked(service)) {
                			ApplicationEx.getInstance().setLockIntent(boostIntent);
                			onPopupSkipped();
                		} else {
                			service.startActivity(boostIntent);
                		}
                	} else{
                		return false;
                	}
                }
                break;

                case 12: {
                	if (!hasPopupActivity(12)) {
                		Intent signalIntent = new Intent(service, ScreenWifiSignalToastActivity.class);
                		signalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		signalIntent.putExtra("enter_screen_on_function", true);

                		if (KeyguardHelper.isKeyguardLocked(service)) {
                			ApplicationEx.getInstance().setLockIntent(signalIntent);
                			onPopupSkipped();
                		} else {
                			service.startActivity(signalIntent);
                		}
                	} else {
                		return false;
                	}
                }
                break;

                default:
                	// An unknown state returns false without stamping lastShowTime.
                	return result;
            }

            // This is a fresh clock read taken after the caller's time, so the lastShowTime < time
            // test in tryShowNetworkSpeedPopup sees this launch.
            lastShowTime = System.currentTimeMillis();
            result = true;

            // When the server flag is on, each shown popup also updates the smart-lock frequency
            // record.
            if (ServerConfig.isPopupwindowShowtimesAddSmartlockShowtimesOn(service)) {
            	AppUtils.writeSmartlockLastPresentFrequency(service);
            }
        }
        return result;
    }
	
	private void onPopupSkipped() {
    }
	
	/**
	 * Looks only for the other popups' activities, each state leaving out its own: the boost one
	 * (11), the two scan ones (14) and the signal one (12). Any other value checks all four.
	 */
	private boolean hasPopupActivity(int popupState) {

        List<Class> activity = new ArrayList();
        if (popupState != 11) {
            activity.add(ScreenWifiBoostActivity.class);
        }

        if (popupState != 14) {
        	activity.add(ScreenWifiScanActivity.class);
        	activity.add(ScreenWifiScanMgrActivity.class);
        }

        if (popupState != 12) {
        	activity.add(ScreenWifiSignalToastActivity.class);
        }

        // If any listed activity exists, showPopupWindow returns false, and no time or count is
        // written.
        return AppUtils.isActivityExist(service, activity);
    }
	
	private long getLongSetting(String key, long defValue) {
        return settings != null ? settings.getLong(key, defValue) : defValue;
    }
	
	private int getIntSetting(String key, int defValue) {
        return settings != null ? settings.getInt(key, defValue) : defValue;
    }
	
	private int getIntPreference(String key, int defValue) {
        return settings != null ? settings.getInt(key, defValue) : defValue;
    }
	
	private boolean getBooleanSetting(String key, boolean defValue) {
        return settings != null ? settings.getBoolean(key, defValue) : defValue;
    }
	
	/**
	 * Writes the same value under every key; a value of -1 is never written.
	 */
	private void setIntSettings(int iValue, String... keys) {
        if (settings != null) {
            for (String key : keys) {
                if (iValue != -1) settings.setInt(key, iValue);
            }
        }
    }
	
	/**
	 * TimeRange is built from the server hour string, or null when settings are missing, together
	 * with ProtectConstants.protectOnIds, and it decides whether the current hour is allowed.
	 */
	private boolean isWithinShowHours(int hourOfDay) {
		String strTimeShow = (settings != null) ? settings.getString(
				"server_popup_window_time_show", null) : null;
		TimeRange timeRange = new TimeRange(strTimeShow, ProtectConstants.protectOnIds);
		return timeRange.isBetween(hourOfDay);
	}
	
	/**
	 * Only a stored value of exactly 1 counts as enabled; 0 or any other number disables the
	 * feature.
	 */
	private boolean isSettingEnabled(String key, int defaultValue) {
		return getIntPreference(key, defaultValue) == 1;
	}
	
	private boolean readBooleanSetting(String key, boolean defaultValue) {
		return getBooleanSetting(key, defaultValue);
	}
	
	/**
	 * The absolute difference means a stored time in the future also counts as elapsed. With the
	 * default 0, the result is the whole epoch time, so an unset key passes any interval.
	 */
	private long getTimeSinceSetting(long currentTime, String key, long defaultTime) {
		return Math.abs(currentTime - getLongSetting(key, defaultTime));
	}
	
	public boolean isPopupWindowShowIntervalMeet(final String lastTimeKey, final long defaultLastTimeValue,
			final String serverIntervalKey, final long defaultIntervalValue, long currentTime) {
		// Example: a last show stored at 12:00 with a 5-hour interval passes from 17:00 on; a
		// missing last-time key with default 0 passes at once.
		long timeSinceShow = getTimeSinceSetting(currentTime, lastTimeKey, defaultLastTimeValue);
		return isIntervalElapsed(timeSinceShow, serverIntervalKey, defaultIntervalValue);
	}
	
	private boolean isIntervalElapsed(long timeSinceShow, String serverIntervalKey, long defaultIntervalValue) {
		return timeSinceShow >= getLongSetting(serverIntervalKey, defaultIntervalValue);
	}
	
	/**
	 * The day is judged by the last show of any popup, and a missing key defaults to now, which
	 * counts as today. On the same day, the type's stored count is checked against the server
	 * maximum. On a new day, all four per-type counters are reset together.
	 */
	private boolean checkDailyShowLimit(String todayShowTimesKey, String maxShowTimesKey, int defaultMaxShowTimes) {
		if (DateUtils.isSameToady(getLongSetting("all_popup_window_last_show_time",
				System.currentTimeMillis()))) {
			// Example: a stored count of 2 with the default maximum of 2 blocks the popup; a count
			// of 1 passes, and the show method later stores 2.
			showCount = getIntSetting(todayShowTimesKey, 0);
			if (showCount >= getIntSetting(maxShowTimesKey, defaultMaxShowTimes)) {
				return false;
			}
		} else {
			// showCount starts at 0 here, so a successful show on a new day stores 1.
			showCount = 0;
			String[] prefs = new String[]{"signal_popup_window_show_times",
					"network_speed_popup_window_show_times",
					"wifi_check_activity_show_times",
					"popup_window_network_speed_protect_last_show_times"};
			setIntSettings(showCount, prefs);
		}
		return true;
	}
	
	/**
	 * Resets popupType so all gates apply, then records 11 or 14 for whichever check passes in
	 * mandatory mode, preferring the speed popup. A later checkPopupWindow treats that type as
	 * forced.
	 */
	boolean canShowPopup() {
		synchronized (PopupWindowManager.class) {
			popupType = -1;

			long currentTimeMillis = System.currentTimeMillis();
			if (checkPopupConditions(1, currentTimeMillis)) {
				if (checkNetworkSpeedPopup(true, currentTimeMillis)) {
					popupType = 11;
					return true;
				} else if (checkNetworkSpeedProtectPopup(true, currentTimeMillis)) {
					popupType = 14;
					return true;
				}
			}

			return false;
		}
	}
	
	/**
	 * The protect switch, network and call gates always apply. The remaining gates are skipped
	 * while a type is forced by canShowPopup.
	 */
	private boolean checkPopupConditions(int from, long currentTimeMillis) {

        // 实时保护开关
        if (!readBooleanSetting("real_time_protect_switch",false)) {
            return false;
        }

        if (!NetworkUtils.isNetworkAvailable(service)) {
            return false;
        }

        // 电话状态
        if (inCall) {
            return false;
        }

        if (!isMandatoryShowNetworkSpeed() && !isMandatoryShowNetworkSpeedProtect()) {
            // Unless the server allows popups on the first day, nothing shows within 24 hours of
            // the install time.
            if (!ServerConfig.isPopwindowFirstdayPopup(service)
                    && Math.abs(DateUtils.getInStallTime() - System.currentTimeMillis()) < 24 * 3600 * 1000) {
                return false;
            }

            // 启动时间
            if (Math.abs(currentTimeMillis - WifiRemoteService.getInstance().getCreateTime()) < 60 * 1000) {
                return false;
            }

            // 时间段
            int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (!isWithinShowHours(hourOfDay)) {
                return false;
            }

            // Also requires more than 30 minutes since the stored install time; an unset key
            // defaults to 0 and so passes.
            if (getTimeSinceSetting(currentTimeMillis, "inStall_time", 0) <= 30 * 60 * 1000) {
                return false;
            }
            // 不同页面之间的间隔
            if (!isPopupWindowShowIntervalMeet("all_popup_window_last_show_time", 0,
                    "server_all_popup_window_show_interval", 30 * 60 * 1000, currentTimeMillis)) {
                return false;
            }

            // Nothing shows while either lock-screen activity is open.
            if (AppUtils.isActivityExist(service, SmartLockActivity.class, ScreenLockProtectActivity.class)) {
                return false;
            }

            // Other from values skip the same-category interval.
            switch (from) {
                case 1: {
                    //同类别弹窗的间隔 (默认1小时)
                    long popupTypeInterval = 60 * 60 * 1000;
                    if (!isPopupWindowShowIntervalMeet("popup_window_category_screen_on_last_show_time",
                            0, "server_same_category_popup_window_show_interval", popupTypeInterval, currentTimeMillis)) {
                        return false;
                    }
                }
                break;
            }
        }
        return true;
	}
	
	/**
	 * Needs the switch on; then either a forced type, or both the 5-hour interval and the daily
	 * limit; then either a non-empty boost app list or, in mandatory mode, 10 hours since the last
	 * speed popup. Example: last shown 6 hours ago with no boost apps fails, since 6 is less than
	 * 10.
	 */
	private boolean checkNetworkSpeedPopup(boolean mandatory, long currentTime) {
		// 总开关
		if (isSettingEnabled("server_network_speed_popup_window_switch", 1)) {
			if (isMandatoryShowNetworkSpeed()	// 强制显示网速弹窗
					|| (isPopupWindowShowIntervalMeet("network_speed_popup_window_show_time", 0,
							"server_network_speed_popup_window_show_interval", 5 * 60 * 60 * 1000,
							currentTime) && checkDailyShowLimit("network_speed_popup_window_show_times",
							"server_network_speed_popup_window_show_times", 2))) {

				List<BatterySaverAppBean> packages = loadBoostAppList(service);
				if ((packages != null && packages.size() > 0) || (mandatory && isPopupWindowShowIntervalMeet(
						"network_speed_popup_window_show_time", 0,
						"server_network_speed_popup_window_max_show_interval", 10 * 60 * 60 * 1000,
						currentTime))) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Reloads the list on every call and keeps the latest one in boostAppList.
	 */
	private List<BatterySaverAppBean> loadBoostAppList(Context context) {
		boostAppList = BoostAppManager.getInstance(context.getApplicationContext()).getBoostAppList();
		return boostAppList;
    }
	
	private boolean checkNetworkSpeedProtectPopup(Boolean mandatory, long currentTime) {
		if (isSettingEnabled("server_popup_window_network_speed_protect_switch", 1)) {

            // sws_distoday_time 为今天时, 当天不再弹出
            if (DateUtils.isSameToady(settings.getLong("sws_distoday_time", 0))) {
                return false;
            }

            // A forced type skips the 2-hour default interval and the daily limit of 5, but a
            // sws_distoday_time stamped today still blocks even a forced popup.
            return isMandatoryShowNetworkSpeedProtect() ||
                    (isPopupWindowShowIntervalMeet("popup_window_network_speed_protect_last_show_time",
                            0, "server_popup_window_network_speed_protect_show_interval", 120 * 60 * 1000, currentTime)
                    && checkDailyShowLimit("popup_window_network_speed_protect_last_show_times",
                        "server_popup_window_network_speed_protect_show_times", 5));
        }

        return false;
    }
}
