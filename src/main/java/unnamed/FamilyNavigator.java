/*
 * Builds the Intents that open the app's screens and, in the methods named "to…", starts them
 * right away. Most "get…Intent" methods create the Intent, add extras under shared key strings
 * such as "enter_tools_bar", "NOTIFICATION_FLAG", "fragment_index" and "start", and often add
 * FLAG_ACTIVITY_CLEAR_TOP. Callers can hand these Intents on or start them later. Many "to…"
 * methods return early on a null Context, then call the matching builder and startActivity, or
 * startActivityForResult when a result is expected. The class keeps no state of its own:
 * showSplash reads stored settings, and getToNewResultPageIntent writes an ad loader into the
 * Application's adItems map.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.activity.AboutActivity;
import com.fentedex.netmaster.activity.AppIgnoreListActivity;
import com.fentedex.netmaster.activity.AuthorRepairActivity;
import com.fentedex.netmaster.activity.CheckAllActivity;
import com.fentedex.netmaster.activity.CleanHistoryActivity;
import com.fentedex.netmaster.activity.DataPlanSettingActivity;
import com.fentedex.netmaster.activity.DataUsageActivity;
import com.fentedex.netmaster.activity.DataUsageDailyReportActivity;
import com.fentedex.netmaster.activity.DataUsageReportActivity;
import com.fentedex.netmaster.activity.DataUsageReportDetailActivity;
import com.fentedex.netmaster.activity.DeviceOfflineActivity;
import com.fentedex.netmaster.activity.DevicesNeoActivity;
import com.fentedex.netmaster.activity.DialogActivity;
import com.fentedex.netmaster.activity.FireWallManagerActivity;
import com.fentedex.netmaster.activity.GoldenballsAdActivity;
import com.fentedex.netmaster.activity.GuideActivity;
import com.fentedex.netmaster.activity.GuideMiddleActivity;
import com.fentedex.netmaster.activity.JunkCleanActivity;
import com.fentedex.netmaster.activity.LanguageActivity;
import com.fentedex.netmaster.activity.LionFamilyActivity;
import com.fentedex.netmaster.activity.MainActivity;
import com.fentedex.netmaster.activity.NetworkSpeedActivity;
import com.fentedex.netmaster.activity.NewResultActivity;
import com.fentedex.netmaster.activity.NewsActivity;
import com.fentedex.netmaster.activity.OpenRealTimeProtectActivity;
import com.fentedex.netmaster.activity.PortableHotspotActivity;
import com.fentedex.netmaster.activity.ProcessInfoActivity;
import com.fentedex.netmaster.activity.RealTimeProtectHistoryActivity;
import com.fentedex.netmaster.activity.SaveResultActivity;
import com.fentedex.netmaster.activity.ScreenWifiBoostActivity;
import com.fentedex.netmaster.activity.ScreenWifiScanActivity;
import com.fentedex.netmaster.activity.ScreenWifiScanOpenActivity;
import com.fentedex.netmaster.activity.SettingActivity;
import com.fentedex.netmaster.activity.SettingSmartlockActivity;
import com.fentedex.netmaster.activity.SpeedBoostActivity;
import com.fentedex.netmaster.activity.SplashActivity;
import com.fentedex.netmaster.activity.SpyProtectActivity;
import com.fentedex.netmaster.activity.WhatsNewActicity;
import com.fentedex.netmaster.domain.TrafficRankInfo;
import com.fentedex.netmaster.weather.Address;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class FamilyNavigator {
	
	/**
	 * Returns silently on a null context; otherwise starts MainActivity with isFromToolsBar false,
	 * so "enter_tools_bar" is false and a fragmentTag of -1 leaves "fragment_index" out.
	 */
	public static void toMain(Context context, int fragmentTag ) {
		if(context == null) {
			return;
		}
		Intent intent = getMainIntent(context, fragmentTag, false);
		context.startActivity(intent);
	}

	/**
	 * Passes -1 as the fragment tag, so no "fragment_index" extra is set, and marks the launch
	 * with "is_from_splash" true.
	 */
	public static void toMainFromLaunch(Context context ) {
		if(context == null) {
			return;
		}
		Intent intent = getMainIntent(context, -1, false);
		intent.putExtra("is_from_splash", true);
		context.startActivity(intent);
	}
	
	
	/**
	 * The entry point goes under the "start" key, the same key getCheckAllIntent uses for its
	 * startfrom value.
	 */
	public static void toMain(Context context, int fragmentTag, int where_we_enter  ) {
		if(context == null) {
			return;
		}
		Intent intent = getMainIntent(context, fragmentTag, false);
		intent.putExtra("start", where_we_enter);
		context.startActivity(intent);
	}

	/**
	 * -1 is the sentinel for "no fragment": a tag of 2 adds fragment_index=2, while -1 adds
	 * nothing, and the receiver falls back to its own default. FLAG_ACTIVITY_CLEAR_TOP closes
	 * activities stacked above an existing MainActivity in the task rather than piling a new copy
	 * on top.
	 */
	public static Intent getMainIntent(Context context, int fragmentTag, boolean isFromToolsBar ) {
		Intent intent = new Intent(context, MainActivity.class);
		if(fragmentTag != -1) {
			intent.putExtra("fragment_index", fragmentTag);
		}
		intent.putExtra("enter_tools_bar", isFromToolsBar);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Same as the three-argument builder but also sets "NOTIFICATION_FLAG"; a null
	 * notification_type still puts the key, with a null value.
	 */
	public static Intent getMainIntent(Context context, int fragmentTag, boolean isFromToolsBar, String notification_type ) {
		Intent intent = new Intent(context, MainActivity.class);
		if(fragmentTag != -1) {
			intent.putExtra("fragment_index", fragmentTag);
		}
		intent.putExtra("NOTIFICATION_FLAG", notification_type);
		intent.putExtra("enter_tools_bar", isFromToolsBar);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}	

	public static void toAbout(Context context) {
		if(context == null) {
			return;
		}
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}


	/**
	 * Needs an Activity, not just a Context, because startActivityForResult sends the result back
	 * to that Activity's onActivityResult with this requestCode.
	 */
	public static void toAppIgnoreList(Activity activity, int requestCode) {
		if(activity == null) {
			return;
		}
		Intent intent = new Intent(activity, AppIgnoreListActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Delegates with test false, so the "checkAll" extra is false.
	 */
	public static void toCheckAll(Context context, int startfrom, int checkTag) {
		toCheckAll(context, startfrom, checkTag, false);
	}
	
	/**
	 * Passes a null NOTIFICATION_FLAG and isFromToolsBar false; a null context starts nothing.
	 */
	public static void toCheckAll(Context context, int startfrom, int checkTag, boolean test) {
		if(context == null) {
			return;
		}
		Intent i = getCheckAllIntent(context, startfrom, checkTag, test, null ,false);

		context.startActivity(i);
	}

	/**
	 * 
	 * @param where_are_you_from 通知标志
	 */
	public static Intent getCheckAllIntent(Context context, int startfrom, int checkTag, boolean test, String where_are_you_from, boolean isFromToolsBar) {
		Intent intent ;
		intent = new Intent(context, CheckAllActivity.class);

		// Every extra is put unconditionally, even a null where_are_you_from, so the receiver
		// always finds all five keys present.
		intent.putExtra("start", startfrom);
		intent.putExtra("checkTag", checkTag);
		intent.putExtra("checkAll", test);
		intent.putExtra("NOTIFICATION_FLAG", where_are_you_from);
		intent.putExtra("enter_tools_bar", isFromToolsBar);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	/**
	 * Only builds the Intent, with no flags; the caller decides how to start it.
	 */
	public static Intent getToSplashIntent(Context context, String where_are_you_from) {
		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra("NOTIFICATION_FLAG", where_are_you_from);
		return intent;
	}



	/**
	 * Uses -1 as "from", which, unlike the fragment tag in getMainIntent, is stored as a real
	 * value rather than skipped.
	 */
	public static void toDevices(Context context) {
		if(context == null) {
			return;
		}
		context.startActivity(getDevicesIntent(context, -1));

	}

	public static Intent getDevicesIntent(Context context, int from) {
		Intent intent = new Intent(context, DevicesNeoActivity.class);
		intent.putExtra("from", from);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Same as the two-argument builder plus the "NOTIFICATION_FLAG" extra.
	 */
	public static Intent getDevicesIntent(Context context, int from, String where_are_you_from) {
		Intent intent = new Intent(context, DevicesNeoActivity.class);
		intent.putExtra("from", from);
		intent.putExtra("NOTIFICATION_FLAG", where_are_you_from);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}


	/**
	 * 打开Spy Protect 界面
	 */
	public static Intent getSpyProtect(Context context, String ssid, int from) {
		// Unlike the device builders, no CLEAR_TOP flag is added, so a new SpyProtectActivity
		// stacks on top of any existing one.
		Intent intent = new Intent(context, SpyProtectActivity.class);
		intent.putExtra("ssid", ssid);
		intent.putExtra("from", from);
		return intent;
	}


	/**
	 * TextUtils.isEmpty is true for both null and "", so either case returns without starting
	 * anything.
	 */
	public static void toDeviceOffline(Context context, String ssid) {
		if(context == null) {
			return;
		}
		if(TextUtils.isEmpty(ssid)) {
			return;
		}
		Intent intent = new Intent(context, DeviceOfflineActivity.class);
		intent.putExtra("ssid", ssid);
		context.startActivity(intent);
	}


	public static void toCleanHistory(Context context) {
		if(context == null) {
			return;
		}
		Intent intent = new Intent(context, CleanHistoryActivity.class);
		context.startActivity(intent);
	}


	/**
	 * Starts the report with isFromToolsBar false.
	 */
	public static void toDataUsageReport(Context context) {
		if(context == null) {
			return;
		}
		context.startActivity(getDataUsageReportIntent(context, false));
	}

	/**
	 * Sets "enter_tools_bar" and CLEAR_TOP like the other tool-screen builders.
	 */
	public static Intent getDataUsageReportIntent(Context context, boolean isFromToolsBar) {
		Intent intent = new Intent(context, DataUsageReportActivity.class);
		intent.putExtra("enter_tools_bar", isFromToolsBar);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static void toGoldenballAd(Context context) {
		if(context == null) {
			return;
		}
		Intent intent = new Intent(context, GoldenballsAdActivity.class);
		context.startActivity(intent);
	}


	/**
	 * Unlike most tool screens here, this launch adds no CLEAR_TOP flag.
	 */
	public static void toJunkClean(Context context, boolean isFromFunctionBar) {
		if(context == null) {
			return;
		}
		Intent intent = new Intent(context, JunkCleanActivity.class);
		intent.putExtra("enter_tools_bar", isFromFunctionBar);
		context.startActivity(intent);
	}

	/**
	 * Starts the hotspot screen with isFromToolsBar false.
	 */
	public static void toPortableHotspot(Context context) {
		if(context == null) {
			return;
		}
		context.startActivity(getPortableHotspotIntent(context, false));		
	}
	
	public static Intent getPortableHotspotIntent(Context context, boolean isFromToolsBar) {
		Intent intent = new Intent(context, PortableHotspotActivity.class);
		intent.putExtra("enter_tools_bar", isFromToolsBar);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * The boolean travels as "langchanged" via getToSettingIntent; a null context starts nothing.
	 */
	public static void toSetting(Context context, boolean lanChanged) {
		if(context == null) {
			return;
		}
		context.startActivity(getToSettingIntent(context, lanChanged));
	}


	public static Intent getToSettingIntent(Context context, boolean lanChanged){
		Intent intent = new Intent(context, SettingActivity.class);
		intent.putExtra("langchanged", lanChanged);
		return intent;
	}
	
	/**
	 * The only extra is "is_from_sl"; no flags are added.
	 */
	public static void toSettingSmartlock(Context context, boolean isFromSl) {
		if(context == null) {
			return;
		}
		Intent intent = new Intent(context, SettingSmartlockActivity.class);
		intent.putExtra("is_from_sl", isFromSl);
		context.startActivity(intent);
	}

	/**
	 * Builds through the three-argument overload with a null app map, so "speed_boost_data" is
	 * present but null.
	 */
	public static void toSpeedBoost(Context context, boolean autoClean) {
		if(context == null) {
			return;
		}
		context.startActivity(getSpeedBoostIntent(context, autoClean, null));		
	}

	/**
	 * Besides null, also skips an Activity that is already finishing; the result comes back under
	 * requestCode.
	 */
	public static void toSpeedBoost(Activity context, int requestCode) {
		if(context == null || context.isFinishing()) {
			return;
		}
		Intent intent = getSpeedBoostIntent(context, null, null, -1, false);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * The HashMap goes in as a Serializable extra, so its keys and values must serialize when the
	 * Intent is delivered. A null map or null where_are_you_from is still stored under its key,
	 * and PushToolsBar_type -1 is stored as is.
	 */
	public static Intent getSpeedBoostIntent(Context context, String where_are_you_from, HashMap<String, AppTrafficAlert> appInfoMap, int PushToolsBar_type, boolean isFromToolsBar) {
		Intent intent = new Intent(context, SpeedBoostActivity.class);
		intent.putExtra("NOTIFICATION_FLAG", where_are_you_from);
		intent.putExtra("speed_boost_data", appInfoMap);
		intent.putExtra("PushToolsBar_type", PushToolsBar_type);
		intent.putExtra("enter_tools_bar", isFromToolsBar);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	/**
	 * Wraps the five-argument builder with null source, -1 type and false tools bar, then adds the
	 * auto-clean flag.
	 */
	public static Intent getSpeedBoostIntent(Context context, boolean autoClean, HashMap<String, AppTrafficAlert> hashMap) {
		Intent intent = getSpeedBoostIntent(context, null, hashMap, -1, false);
		intent.putExtra("speed_boost_auto_clean", autoClean);
		return intent;
	}
	
	/**
	 * Same defaults as the auto-clean variant, but adds "enter_screen_lock" instead.
	 */
	public static Intent getSpeedBoostIntent(Context context, HashMap<String, AppTrafficAlert> hashMap, boolean enter_screen_lock) {
		Intent intent = getSpeedBoostIntent(context, null, hashMap, -1, false);
		intent.putExtra("enter_screen_lock", enter_screen_lock);
		return intent;
	}

	/**
	 * Returns the Intent without starting it and without checking context. -1 means "omit" for
	 * startFrom, result_type, both times, state and boost_percent, so a time of 0 is still stored.
	 * secStep and the two success flags are always put. No CLEAR_TOP is added here.
	 */
	public static Intent toSaveResult(Context context, boolean noAnimation, int startFrom, int result_type, boolean isSpeedsuccess, boolean isWifiSecurityTestSuccess, int secStep, long time_call_start_Time, 
			long time_http_start_Time, boolean isFromToolsBar, int state, long boost_percent, Serializable extra) {
		Intent intent = new Intent(context, SaveResultActivity.class);
		if(noAnimation) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		if(startFrom != -1) {
			intent.putExtra("start_from", startFrom);
		}
		if(result_type != -1) {
			intent.putExtra("result_type", result_type);
		}
		intent.putExtra("security_test_success", isWifiSecurityTestSuccess);
		intent.putExtra("security_step", secStep);
		intent.putExtra("speed_test_success", isSpeedsuccess);
		
		if(time_call_start_Time != -1) {
			intent.putExtra("dns_speed", time_call_start_Time);
		}
		if(time_http_start_Time != -1) {
			intent.putExtra("http_speed", time_http_start_Time);
		}

		intent.putExtra("enter_tools_bar", isFromToolsBar);
		
		
		if(state != -1) {
			intent.putExtra("state", state);
		}
		
		if(boost_percent != -1) {
			intent.putExtra("boost_percent", boost_percent);
		}

		intent.putExtra("extra", extra);
		
		
		return intent;
	}
	
	/**
	 * Starts the result screen itself, adding "apps", "connects", "enter_screen_lock" and
	 * CLEAR_TOP on top of the extras the Intent-returning overload sets.
	 */
	public static void toSaveResult(Context context, boolean noAnimation, int startFrom, int result_type, boolean isSpeedsuccess, boolean isWifiSecurityTestSuccess, int secStep, long time_call_start_Time, 
			long time_http_start_Time, boolean isFromToolsBar, int state, long boost_percent, Serializable extra, int apps, int connects, boolean enterScreenlockAfterActivity) {
		if(context == null) {
			return;
		}
		Intent intent = new Intent(context, SaveResultActivity.class);
		// setFlags replaces all flags, so it must run before the addFlags call below; placed after
		// it, CLEAR_TOP would be lost.
		if(noAnimation) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		if(startFrom != -1) {
			intent.putExtra("start_from", startFrom);
		}
		if(result_type != -1) {
			intent.putExtra("result_type", result_type);
		}
		intent.putExtra("security_test_success", isWifiSecurityTestSuccess);
		intent.putExtra("security_step", secStep);
		intent.putExtra("speed_test_success", isSpeedsuccess);
		intent.putExtra("apps", apps);
		intent.putExtra("connects", connects);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		if(time_call_start_Time != -1) {
			intent.putExtra("dns_speed", time_call_start_Time);
		}
		if(time_http_start_Time != -1) {
			intent.putExtra("http_speed", time_http_start_Time);
		}

		intent.putExtra("enter_tools_bar", isFromToolsBar);
		
		
		if(state != -1) {
			intent.putExtra("state", state);
		}
		
		if(boost_percent != -1) {
			intent.putExtra("boost_percent", boost_percent);
		}

		intent.putExtra("extra", extra);
		intent.putExtra("enter_screen_lock", enterScreenlockAfterActivity);
		
		// Any exception from startActivity is caught and ignored, so a failed launch leaves no
		// trace and the caller is not told.
		try{
			context.startActivity(intent);
		} catch(Exception e) {
			
		}
	}	
	
	/**
	 * No null check, so a null context throws here; "enter_tools_bar" is always true for this
	 * entry.
	 */
	public static void toSaveResult(Context context, int from, int apps, int cpuPercent, long memSize) {
		Intent intent = new Intent(context, SaveResultActivity.class);
		intent.putExtra("apps", apps);
		intent.putExtra("start_from", from);
		intent.putExtra("cpuPercent", cpuPercent);
		intent.putExtra("memSize", memSize);
		intent.putExtra("enter_tools_bar", true);
		context.startActivity(intent);
	}


	/**
	 * Fixed startFrom 2 with animation kept. The time fills the DNS slot, so it lands in
	 * "dns_speed" unless it is -1. enter_screen_lock is passed in the isFromToolsBar position and
	 * so is stored as "enter_tools_bar". The speed result becomes "extra".
	 */
	public static void toSaveResultCheckSpeedError(Context context, long time, boolean enter_screen_lock, SpeedTest.SpeedTestResult speedResult) {
		context.startActivity(toSaveResult(context, false, 
				2, -1, false, false, -1,
				time, -1, enter_screen_lock, -1, -1, speedResult));
	}

	/**
	 * Animation is suppressed unless both startFrom is 2 and the call time is 0. For example,
	 * startFrom 2 with time 0 animates, while startFrom 2 with time 150 does not.
	 * "speed_test_success" is always true here.
	 */
	public static void toSaveResultCheckAllNormal(Context context, int startFrom, long time_call_start_Time, long time_http_start_Time, boolean enter_screen_lock, SpeedTest.SpeedTestResult speedResult) {
		context.startActivity(
				toSaveResult(context,(time_call_start_Time != 0L || startFrom != 2),
						startFrom,
						-1, true, false, -1, 
						time_call_start_Time, time_http_start_Time, enter_screen_lock, -1, -1,
						speedResult));
	}

	/**
	 * Fixed startFrom 3; the boxed Integer is Serializable, so it fits the "extra" slot.
	 */
	public static Intent getSaveResultCheckSecurityIntent(Context context, boolean isWifiSecurityTestSuccess,
			int secStep, boolean enter_screen_lock, Integer extra){
		return toSaveResult(context, true, 3, -1, false, isWifiSecurityTestSuccess, secStep,
						-1, -1, enter_screen_lock, -1, -1, extra);
	}


	/**
	 * Fixed startFrom 4 and result_type 3; state is stored unless it is -1, and "extra" is null.
	 */
	public static Intent getSaveResultCheckWifiIntent(Context context, int state, boolean enter_screen_lock){
		return  toSaveResult(context, true,
				4, 3, 
				false, false, -1, -1, -1, enter_screen_lock, state, -1, null);
	}


	/**
	 * Arguments map by position. clean_memory turns off animation, deactiveAppCount fills
	 * "result_type" and cleaned_junk_size fills "boost_percent", so a value of -1 in either drops
	 * that extra. Screen lock is false.
	 */
	public static void toSaveResultSpeedBoost(Context context, boolean clean_memory, int deactiveAppCount,
			long cleaned_junk_size, boolean isFromToolsBar, int state, int connects) {
		toSaveResult(context, clean_memory, 1, deactiveAppCount,
				false, false, -1, -1, -1, isFromToolsBar, -1, cleaned_junk_size, null ,state, connects, false);
	}

	/**
	 * Same mapping as the seven-argument overload, but the caller chooses "enter_screen_lock".
	 */
	public static void toSaveResultSpeedBoost(Context context, boolean clean_memory, int deactiveAppCount,
			long cleaned_junk_size, boolean isFromToolsBar, int state, int connects, boolean enterScreenlockAfterActivity) {
		toSaveResult(context, clean_memory, 1, deactiveAppCount,
				false, false, -1, -1, -1, isFromToolsBar, -1, cleaned_junk_size, null ,state, connects, enterScreenlockAfterActivity);
	}

	/**
	 * No null check and no extras or flags.
	 */
	public static void toProcessInfoActvivty(Context context) {
		Intent intent = new Intent(context, ProcessInfoActivity.class);
		context.startActivity(intent);
	}

	public static Intent getProcessInfoIntent(Context context, boolean isFromToolsBar) {
		Intent intent = new Intent(context, ProcessInfoActivity.class);
		intent.putExtra("enter_tools_bar", isFromToolsBar);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	/**
	 * The enterScreenLock value is stored under "enter_tools_bar", not a screen-lock key.
	 */
	public static Intent getProcessInfoIntent(Context context, boolean enterScreenLock, String where_a_you_from) {
		Intent intent = new Intent(context, ProcessInfoActivity.class);
		intent.putExtra("enter_tools_bar", enterScreenLock);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("NOTIFICATION_FLAG", where_a_you_from);
		return intent;
	}

	/**
	 * Carries a per-key traffic map under "cpu_map_flag" and the total under "cpu_TOTAL_PERCENT";
	 * as with the other builder, enterScreenLock goes to "enter_tools_bar".
	 */
	public static Intent getProcessInfoIntentNotify(Context context, String where_are_you_from, 
			boolean enterScreenLock, HashMap<Integer, AppTrafficRecord> cpuUsageInfoMap, int cpuUsage) {
		Intent intent = new Intent(context, ProcessInfoActivity.class);
		intent.putExtra("NOTIFICATION_FLAG", where_are_you_from);
		intent.putExtra("enter_tools_bar", enterScreenLock);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("cpu_map_flag", cpuUsageInfoMap);
		intent.putExtra("cpu_TOTAL_PERCENT", cpuUsage);
		return intent;
	}

	public static void toNetworkSpeed(Context context) {
		if(context == null) {
			return;
		}
		// Builds with isFromToolsBar false before starting.
		Intent intent = getNetworkSpeedIntent(context, false);
		context.startActivity(intent);
	}

	public static Intent getNetworkSpeedIntent(Context context, boolean isFromToolsBar) {
		Intent intent = new Intent(context, NetworkSpeedActivity.class);
		intent.putExtra("enter_tools_bar", isFromToolsBar);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	/**
	 * Same as the two-argument builder plus "NOTIFICATION_FLAG".
	 */
	public static Intent getNetworkSpeedIntent(Context context, boolean isFromToolsBar, String where_are_you_from) {
		Intent intent = new Intent(context, NetworkSpeedActivity.class);
		intent.putExtra("enter_tools_bar", isFromToolsBar);
		intent.putExtra("NOTIFICATION_FLAG", where_are_you_from);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	/**
	 * Each list is cast to Serializable; a List implementation that is not Serializable throws
	 * ClassCastException here. The result returns to the activity under requestCode.
	 */
	public static void toDataUsageReportDetail(Activity activity, List<TrafficRankInfo> trafficInfo, List<String> blockList, String date, int requestCode) {
		if(activity == null) {
			return;
		}
		Intent intent = new Intent(activity, DataUsageReportDetailActivity.class);
		intent.putExtra("trafficInfo", (Serializable) trafficInfo);
		intent.putExtra("blockList", (Serializable) blockList);
		intent.putExtra("date", date);
		activity.startActivityForResult(intent, requestCode);
	}
	
	
	public static void toDataUsage(Context context) {
		if(context == null) {
			return;
		}
		// Starts the usage screen with isFromToolsBar false.
		context.startActivity(getDataUsageIntent(context, false));
	}

	public static Intent getDataUsageIntent(Context context, boolean isFromToolsBar) {
		Intent intent = new Intent(context, DataUsageActivity.class);
		intent.putExtra("enter_tools_bar", isFromToolsBar);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static void toDataPlanSetting(Activity activity,int requestCode) {
		if(activity == null) {
			return;
		}
		// Always passes isFromToolsBar false; the plan screen reports back through requestCode.
		activity.startActivityForResult(
				getDataPlanIntent(activity, false), requestCode);
	}

	public static Intent getDataPlanIntent(Context context, boolean isFromToolsBar) {
		Intent intent = new Intent(context, DataPlanSettingActivity.class);
		intent.putExtra("enter_tools_bar", isFromToolsBar);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	public static void toFirewallAppList(Context context) {
		if(context == null) {
			return;
		}
		// Opens the firewall app list with isFromToolsBar false.
		context.startActivity(getFirewallAppListIntent(context, false));
	}
	
	public static Intent getFirewallAppListIntent(Context context, boolean isFromToolsBar) {
		// Supplies an empty log, wrapped around a new HashMap, and page 0, so the manager opens on
		// its first page with no log entries.
		return getFirewallIntent(context, new FirewallLogData(new HashMap<>()), isFromToolsBar, 0);
	}

	
	/**
	 * The log goes into a Bundle under "firewall_screen_lock_log", which putExtras merges
	 * alongside "enter_tools_bar" and "page".
	 */
	public static Intent getFirewallIntent(Context context, FirewallLogData firewallLogData, boolean isFromToolsBar, int pageIndex){
		Intent intent = new Intent(context, FireWallManagerActivity.class);
		intent.putExtra("enter_tools_bar", isFromToolsBar);
		intent.putExtra("page", pageIndex);
		Bundle data = new Bundle();
		data.putSerializable("firewall_screen_lock_log", firewallLogData);
		intent.putExtras(data);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    return intent;
	}

	public static void toLanguageActivity(Activity activity, int requestCode) {
		if(activity == null) {
			return;
		}
		// The chosen language comes back through onActivityResult with requestCode.
		activity.startActivityForResult(new Intent(activity, LanguageActivity.class), requestCode);
	}


	public static void toWhatsNewActivity(Context context) {
		if(context == null) {
			return;
		}
		context.startActivity(new Intent(context, WhatsNewActicity.class));
	}
	
	public static void toLionFamilyActivity(Context context) {
		if(context == null) {
			return;
		}
		context.startActivity(new Intent(context, LionFamilyActivity.class));
	}

	/**
	 * The "from" value becomes the fragment tag, and both booleans are false, so no NEW_TASK flag
	 * is added.
	 */
	public static void toFirewallFragment(Context context, int from) {
		if(context == null) {
			return;
		}
		
		context.startActivity(getFirewallIntent(context, from, false, false));
		
	}

	/**
	 * NEW_TASK is added only when isFromNotification is true; CLEAR_TOP is always added, and a tag
	 * of -1 omits "fragment_index".
	 */
	public static Intent getFirewallIntent(Context context, int fragmentTag, boolean isFromToolsBar, boolean isFromNotification) {
		Intent intent = new Intent(context, FireWallManagerActivity.class);
		if(fragmentTag != -1) {
			intent.putExtra("fragment_index", fragmentTag);
		}
		intent.putExtra("enter_tools_bar", isFromToolsBar);
		if(isFromNotification) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}


	public static void toGuideActivity(Context context){
		if(context == null)
			return ;

		context.startActivity(new Intent(context, GuideActivity.class));
	}


	/**
	 * Starts the splash only when three conditions all hold: the stored switch equals 1 (the
	 * default), the Intent asks for it, and enough time has passed. The wait is
	 * "splash_distance_time" hours; the default 1 gives 3,600,000 ms.
	 */
	public static void showSplash(Intent intent, Context mContext){
		boolean switch_on = SettingsManager.getSettingInstance(mContext).getInt("from_toolbar_splash_show", 1) == 1;
		boolean show_splash_page = intent.getBooleanExtra("show_splash_page", false);
		// Math.abs makes the gap count in either direction, so a stored time later than now also
		// passes once it is far enough away. A never-stored flag of 0 passes at once.
		boolean time_is_ok = Math.abs(System.currentTimeMillis()
				- SettingsManager.getSettingInstance(mContext).getLong("show_splash_time_flag", 0)) > SettingsManager
				.getSettingInstance(mContext).getFloat("splash_distance_time", 1) * 3600 * 1000;

		if(!switch_on || !show_splash_page || !time_is_ok)
			return;

		// 记录标志位
		intent.putExtra("show_splash_page", false);

		Intent intent1 = new Intent(mContext, SplashActivity.class);
		intent1.putExtra("fromFunctionPage", true);

		mContext.startActivity(intent1);

	}

	public static void toOpenRealTimeProtectActivity(Context mContext){
		mContext.startActivity(new Intent(mContext, OpenRealTimeProtectActivity.class));
	}

	/**
	 * No null check; the lockOpen flag decides CLEAR_TOP through the builder.
	 */
	public static void toOpenWifiScanActivity(Context mContext, boolean lockOpen){

		mContext.startActivity(getToOpenLockScanActivityIntent(mContext, lockOpen));

	}

	/**
	 * CLEAR_TOP is added only when lockOpen is true; otherwise a new instance stacks normally.
	 */
	public static Intent getToOpenLockScanActivityIntent(Context mContext, boolean lockOpen){
		Intent intent = new Intent(mContext, ScreenWifiScanOpenActivity.class);
		if(lockOpen){
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		return intent;
	}

	public static Intent getToLockScanActivityIntent(Context mContext, boolean locker){
		Intent intent = new Intent(mContext, ScreenWifiScanActivity.class);
		if(locker){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); // 需要添加一个新任务栈
		}
		return intent;
	}

	/**
	 * Always adds both flags, with no condition.
	 */
	public static Intent getToScreenWifiBoostActivityIntent(Context mContext) {

		Intent intent = new Intent(mContext, ScreenWifiBoostActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP ); // 需要添加一个新任务栈

		return intent;
	}

	/**
	 * The ad loader is not put in the Intent. It is stored in the Application's adItems map under
	 * "result_page", replacing any earlier entry, for the result screen to fetch from there. A
	 * null loader leaves the map untouched.
	 */
	public static Intent getToNewResultPageIntent(Activity mActivity, NativeAdLoader adLoader, int where_we_from, boolean logFloat){
		Intent intent = new Intent(mActivity, NewResultActivity.class);

		intent.putExtra("from_toolbar", logFloat);

		intent.putExtra("where_are_you_from", where_we_from);

		if(adLoader != null)
			((ApplicationEx)mActivity.getApplication()).adItems.put("result_page", adLoader);

		return intent;
	}

	public static void toRealTimeProtectHistory(Context mContext){
		mContext.startActivity(getRealTimeProtectHistoryIntent(mContext));
	}

	/**
	 * Plain Intent with no extras or flags.
	 */
	public static Intent getRealTimeProtectHistoryIntent(Context mContext){
		return new Intent(mContext, RealTimeProtectHistoryActivity.class);
	}

	public static void toGuideMiddleActivity(Context mContext){
		mContext.startActivity(new Intent(mContext, GuideMiddleActivity.class));
	}

	public static void toAuthorRepairActivity(Context mContext){
		mContext.startActivity(new Intent(mContext, AuthorRepairActivity.class));
	}

	public static Intent getToAuthorRepairActivityIntent(Context mContext){
		return new Intent(mContext, AuthorRepairActivity.class);
	}

	/**
	 * NEW_TASK lets startActivity work from a non-Activity Context; a null context starts nothing.
	 */
	public static void toDataDailyReportActivityForServer(Context mContext, long today_consume, String right_set_app, long data_plan_remain){
		if(mContext == null)
			return;

		Intent intent = getDataDailyReportActivityIntent(mContext, today_consume, right_set_app, data_plan_remain);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mContext.startActivity(intent);
	}

	/**
	 * The extras are stored under "today_flow", "app_name" and "remain_Data_Plan"; no flags are
	 * added, so launching from a non-Activity Context needs the caller to add NEW_TASK, as the
	 * method above does.
	 */
	public static Intent getDataDailyReportActivityIntent(Context mContext, long today_consume, String right_set_app, long data_plan_remain){

		Intent intent = new Intent(mContext, DataUsageDailyReportActivity.class);

		intent.putExtra("today_flow", today_consume);
		intent.putExtra("app_name", right_set_app);
		intent.putExtra("remain_Data_Plan", data_plan_remain);

		return intent;
	}

	public static void toDialogActivity(Context mContext){
		Intent dialogIntent = new Intent(mContext, DialogActivity.class);

		// 设置标记位，否则从非Activity的Context启动会抛出异常
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mContext.startActivity(dialogIntent);
	}

	/**
	 * The news list, for the given address (null keeps the one last stored). enterToolsBar marks an
	 * entry from outside the app, which makes an open list reload.
	 */
	public static Intent getNewsListIntent(Context context, Address address, boolean enterToolsBar) {
		// No flags are set here; callers add NEW_TASK where needed, as toNewsList does.
		Intent intent = new Intent(context, NewsActivity.class);
		if (address != null) {
			intent.putExtra("address", address);
		}
		intent.putExtra("enter_tools_bar", enterToolsBar);
		return intent;
	}

	/**
	 * Always passes a null address, so no "address" extra is set; adds NEW_TASK and does not check
	 * context for null.
	 */
	public static void toNewsList(Context context, boolean enterToolsBar) {
		Intent intent = getNewsListIntent(context, null, enterToolsBar);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
