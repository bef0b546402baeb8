/*
 * Persists the rating prompt's state in one private SharedPreferences file: the show permission
 * flag, install time, last show time, optimize and boost counters, last boost time and total show
 * count. Every setter commits its value, and every getter defaults to true for the agree flag and
 * to 0 for the other keys. getIsAgreeShowDialog combines the stored flag with the device language,
 * and isOverData compares the last show time with the clock.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * @Description  SharedPreferences Operation Methods
 */
public final class RatePreferences {

	/**
	 * Every key below lives in this single file opened in MODE_PRIVATE.
	 */
	private static final String FILE_NAME = "android_rate_pref_file";

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(
				FILE_NAME,
				Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getPreferencesEditor(Context context) {
		return getPreferences(context).edit();
	}

	/**
	 * 存储是否允许弹出评分框
	 * 
	 * @param context
	 * @param agree
	 */
	public static void setAgreeShowDialog(Context context, boolean agree) {
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		editor.putBoolean("android_rate_is_agree_show_dialog",
				agree);
		// commit blocks the calling thread until the write finishes and returns whether it
		// succeeded; that result is ignored here and in every other setter.
		editor.commit();
	}

	public static boolean getIsAgreeShowDialog(Context context) {
		// Defaults to true when never set, but the language check can still turn a stored true
		// into false.
		return getPreferences(context).getBoolean(
				"android_rate_is_agree_show_dialog",
				true)
				&& isShowRateByLang(context);
	}

	/**
	 * 印尼语、土耳其语、日语不弹评分框
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isShowRateByLang(Context context) {
		String lan = LayoutUtils.getLocale(context).getLanguage();
		// Compares the bare language code; "in" is the legacy code that java.util.Locale reports
		// for Indonesian.
		if ("in".equals(lan) || "tr".equals(lan) || "ja".equals(lan)) {
			return false;
		} else {
			return true;
		}
	}

	public static void setInstallDate(Context context) {
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		editor.putLong("android_rate_install_date", new Date().getTime());
		editor.commit();
	}

	/**
	 * 存储优化次数
	 * 
	 * @param context
	 * @param count
	 */
	public static void setCleanTimes(Context context, int count) {
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		editor.putInt("android_rate_optimize_times", count);
		editor.commit();
	}

	/**
	 * 获取优化次数
	 * 
	 * @param context
	 * @return
	 */
	public static int getCleanTimes(Context context) {
		return getPreferences(context).getInt(
				"android_rate_optimize_times", 0);
	}

	/**
	 * 是否超过三天
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isOverData(Context context) {
		long nowDate = new Date().getTime();

		// A prompt never shown has a stored time of 0, so under equals the current epoch time and
		// the check passes.
		long under = nowDate - getLastRatingShowTime(context);

		// 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which is three days; the product is computed
		// in int and stays well below Integer.MAX_VALUE.
		return under >= (3 * 24 * 60 * 60 * 1000);
	}

	/**
	 * 评分弹框弹出时间
	 * 
	 * @param context
	 */
	public static void setLastRatingShowTime(Context context) {
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		editor.putLong("android_rate_last_show_time",
				System.currentTimeMillis());
		editor.commit();
	}

	public static long getLastRatingShowTime(Context context) {
		return getPreferences(context).getLong(
				"android_rate_last_show_time", 0);
	}

	/**
	 * 存储 boost 分数byuser次数
	 * 
	 * @param context
	 * @param count
	 */
	public static void setTodayBoostTimes(Context context, int count) {
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		editor.putInt("android_rate_todayboost_times", count);
		editor.commit();
	}

	/**
	 * 获取boost 分数byuser 次数
	 * 
	 * @param context
	 * @return
	 */
	public static int getTodayBoostTimes(Context context) {
		return getPreferences(context).getInt(
				"android_rate_todayboost_times", 0);
	}

	/**
	 * 设置用户boost阈值时间节点
	 * 
	 * @param context
	 * @param time
	 */
	public static void setLastBoostTime(Context context, long time) {
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		editor.putLong("android_rate_lastboost_time",
				time);
		editor.commit();
	}

	/**
	 * 获取用户boost阈值时间节点
	 * 
	 * @param context
	 * @return
	 */
	public static long getLastBoostTime(Context context) {
		return getPreferences(context)
				.getLong("android_rate_lastboost_time", 0);
	}

	/**
	 * 设置用户弹框总次数
	 * 
	 * @param context
	 * @param time
	 */
	public static void setTotalRateShowTimes(Context context, int time) {
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		editor.putInt("android_rate_showtimes", time);
		editor.commit();
	}

	/**
	 * 获取用户弹框总次数
	 * 
	 * @param context
	 * @return
	 */
	public static int getTotalRateShowTimes(Context context) {
		return getPreferences(context)
				.getInt("android_rate_showtimes", 0);
	}
}
