/*
 * Records and reads install timestamps in two key-value stores, ServerConfigManager and
 * SettingsManager. updateTime writes the first-install and current-version times only while they
 * read zero, and it always overwrites the last-update time, so repeated calls keep the earliest
 * values. The elapsed-time helpers subtract the first-install time from the last-update time, both
 * read from whichever store the caller picks. The current-version time is kept only in
 * ServerConfigManager and can be reset to zero, so the next updateTime records it again.
 */
package unnamed;

import android.content.Context;

public class InstallTimeTracker {

	/**
	 * Writes the same key to both stores, so either one can be read back with getInstallTime.
	 */
	private static void saveFirstInstall(Context context, long time) {
		ServerConfigManager.getInstance().setLong(context,
				"KEY_RT_FIRST_INSTALL", time);
		SettingsManager.getSettingInstance(context).setLong(
				"KEY_RT_FIRST_INSTALL", time);
	}

	private static void saveLastUpdate(Context context, long time) {
		ServerConfigManager.getInstance().setLong(context,
				"KEY_RT_LAST_UPDATE", time);
		SettingsManager.getSettingInstance(context).setLong(
				"KEY_RT_LAST_UPDATE", time);
	}

	public static void updateTime(Context context, long time) {
		// Zero is the default for a missing key. Only the ServerConfigManager copy is checked, so
		// a value held only in SettingsManager does not block the write.
		if (getInstallTime(context, true) == 0) {
			saveFirstInstall(context, time);
		}
		if (getCurrentVersionInstallTime(context) == 0) {
			saveCurrentVersionInstall(context, time);
		}
		saveLastUpdate(context, time);
	}

	public static long getInstallTime(Context context, boolean isServerConfig) {
		if (isServerConfig)
			return ServerConfigManager.getInstance().getLong(context,
					"KEY_RT_FIRST_INSTALL", 0L);
		else
			return SettingsManager.getSettingInstance(context).getLong(
					"KEY_RT_FIRST_INSTALL", 0L);
	}

	public static long getLastUpdateTime(Context context, boolean isServerConfig) {
		if (isServerConfig)
			return ServerConfigManager.getInstance().getLong(context,
					"KEY_RT_LAST_UPDATE", 0L);
		else
			return SettingsManager.getSettingInstance(context).getLong(
					"KEY_RT_LAST_UPDATE", 0L);
	}

	public static long timeAfterInstall(Context context,
			boolean isServerConfig) {
		long lastUpdate = getLastUpdateTime(context, isServerConfig);
		long mFirstInstall = getInstallTime(context, isServerConfig);
		// For example, a last update of 5000 and a first install of 2000 give 3000. With nothing
		// stored, both reads return 0 and so does the result.
		return lastUpdate - mFirstInstall;
	}

	public static boolean isInLimit(Context context, long milliSeconds,
			boolean isServerConfig) {
		// The comparison is strict: an elapsed time of 3000 against a limit of 3000 returns false.
		return timeAfterInstall(context, isServerConfig) < milliSeconds;
	}

	public static long getCurrentVersionInstallTime(Context context) {
		return ServerConfigManager.getInstance().getLong(context,
				"KEY_RT_CV_FIRST_INSTALL", 0L);
	}

	private static void saveCurrentVersionInstall(Context context, long time) {
		ServerConfigManager.getInstance().setLong(context,
				"KEY_RT_CV_FIRST_INSTALL", time);
	}

	/**
	 * Zeroing the key makes the next updateTime store a fresh current-version time.
	 */
	public static void clearCurrentVersionInstallTime(Context context) {
		ServerConfigManager.getInstance().setLong(context,
				"KEY_RT_CV_FIRST_INSTALL", 0L);
	}
}
