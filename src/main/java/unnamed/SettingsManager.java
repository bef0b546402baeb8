/*
 * Wraps a PrefsStore2 in a process-wide singleton with typed getters and setters. Any exception
 * from the store is swallowed, so reads fall back to the caller's default and failed writes are
 * silently dropped. Every accessor holds both the instance lock and the store lock. On top of this
 * it tracks how long real-time protection has been switched on by adding up the time between each
 * enable and the following disable.
 */
package unnamed;

import android.content.Context;

public class SettingsManager {

	private static SettingsManager instance;
	String prefsName = "com.fentedex.netmaster.setting";

	/**
	 * The instance is built from the first context passed, and later contexts are ignored.
	 */
	public static synchronized SettingsManager getSettingInstance(Context context) {
		if (instance == null) {
			instance = new SettingsManager(context);
		}
		return instance;
	}

	private PrefsStore2 prefs = null;

	private SettingsManager(Context context) {
		prefs = new PrefsStore2(context);
	}

	/**
	 * The value parameter serves as both the default and the result, so the default is returned
	 * unchanged if the store throws.
	 */
	public synchronized String getString(String key, String value) {
		synchronized (prefs) {
			try {
				value = prefs.getString(key, value);
			} catch (Exception e) {
			}
		}
		return value;
	}

	public synchronized void setString(String key, String value) {
		synchronized (prefs) {
			try {
				prefs.put(key, value);
			} catch (Exception e) {
			}
		}
	}

	public synchronized boolean getBoolean(String key, boolean value) {
		synchronized (prefs) {
			try {
				value = prefs.getBoolean(key, value);
			} catch (Exception e) {
			}
		}
		return value;
	}

	public synchronized void setBoolean(String key, boolean value) {
		synchronized (prefs) {
			try {
				prefs.put(key, value);
			} catch (Exception e) {
			}
		}
	}

	public synchronized float getFloat(String key, float value) {
		synchronized (prefs) {
			try {
				value = prefs.getFloat(key, value);
			} catch (Exception e) {
			}
		}
		return value;
	}

	public synchronized void setFloat(String key, float value) {
		synchronized (prefs) {
			try {
				prefs.put(key, value);
			} catch (Exception e) {
			}
		}
	}

	public synchronized int getInt(String key, int value) {
		synchronized (prefs) {
			try {
				value = prefs.getInt(key, value);
			} catch (Exception e) {
			}
		}
		return value;
	}

	public synchronized void setInt(String key, int value) {
		synchronized (prefs) {
			try {
				prefs.put(key, value);
			} catch (Exception e) {
			}
		}
	}

	public synchronized long getLong(String key, long value) {
		synchronized (prefs) {
			try {
				value = prefs.getLong(key, value);
			} catch (Exception e) {
			}
		}
		return value;
	}

	public synchronized void setLong(String key, long value) {
		synchronized (prefs) {
			try {
				prefs.put(key, value);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 总开关
	 *
	 * @param enable true：开  false：关
	 */
	public void setRealTimeProtect(boolean enable) {
		if (enable) {
			// Only the start moment is recorded here; the elapsed time is added when protection is
			// switched off.
			setLong("real_time_protect_start_time", System.currentTimeMillis());
		} else {
			// 加上总时间
			long startTime = getLong("real_time_protect_start_time", System.currentTimeMillis());
			// If no start time was ever saved, it defaults to now, so the span added below is
			// about zero.
			long originalTotalLength = getLong("real_time_protect_time_length", 0);
			// Example: a start time of 1,000,000, a current time of 1,060,000 and a previous total
			// of 120,000 give a new total of 180,000 ms.
			long newTotalLength = originalTotalLength + System.currentTimeMillis() - startTime;
			setLong("real_time_protect_time_length", newTotalLength);

			// Records when protection was last turned off.
			setLong("show_real_time_protect_time", System.currentTimeMillis());
		}

		// The switch flag is written after the timing bookkeeping, in both directions.
		setBoolean("real_time_protect_switch", enable);
	}

	/**
	 * 获取总开关状态
	 *
	 * @param defValue 默认值
	 * @return true：开  false：关
	 */
	public boolean getRealTimeProtect(boolean defValue) {
		return getBoolean("real_time_protect_switch", defValue);
	}

	/**
	 * Writes the same timestamp under each given key; with no keys, nothing is written.
	 */
	public static void updatePopupWindowShowTime(Context context, long newTime,
			String... keys) {
		SettingsManager setting = getSettingInstance(context);
		for (String key : keys) {
			setting.setLong(key, newTime);
		}
	}
}
