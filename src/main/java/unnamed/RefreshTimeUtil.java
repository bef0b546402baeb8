/*
 * Keeps one timestamp under the "update_flow" key in the given preferences: reset to zero, read
 * back (zero if prefs is null), or set to now.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * 流量刷新时间工具
 */
public class RefreshTimeUtil {
	public static void initRefreshTime(SharedPreferences prefs){
		if(prefs!=null){
			prefs.edit().putLong("update_flow", 0L).commit();
		}
	}
	
	public static Long getLastRefreshTime(SharedPreferences prefs){
		if(prefs == null){
			return 0L;
		}
		return prefs.getLong("update_flow", 0L);
	}
	
	public static void setCurrentRefreshTime(SharedPreferences prefs){
		if(prefs!=null){
			prefs.edit().putLong("update_flow", System.currentTimeMillis()).commit();
		}
	}
}
