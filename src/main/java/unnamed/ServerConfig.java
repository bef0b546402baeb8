/*
 * Static accessors over keyed settings, mostly values pushed by a server, plus some local state.
 * Most getters put a default in a local, replace it with the value from
 * SettingsManager.getSettingInstance(context) only when the context is non-null, and for switches
 * compare the stored int with 1. Methods taking fromServer choose between ServerConfigManager's
 * instance and SettingsManager, using the same key and default. A few values are stored encrypted:
 * they are decrypted with CryptoUtil, then parsed as JSON, and any failure gives null. The later
 * methods are getter and setter pairs on one key, so a setter's write is what its matching getter
 * returns.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器配置项默认值，key
 */
public class ServerConfig implements ProtectConstants {

	/**
	 * 弹窗显示次数是否计入锁屏显示次数的开关，默认关闭
	 *
	 */
	public static boolean isPopupwindowShowtimesAddSmartlockShowtimesOn(
			Context context) {
		// Only a stored value of exactly 1 counts as on. A value of 0, a missing key (default 0)
		// or any other number such as 2 gives false. There is no null-context fallback here: the
		// context goes straight to SettingsManager.
		return SettingsManager.getSettingInstance(context).getInt(
				"server_popup_window_show_times_add_smart_lock_show_times_switch",
				0) == 1;
	}

	/**
	 * 第一次安装当日是否弹窗(此设定数据默认为true)
	 *
	 * @param context
	 */
	public static boolean isPopwindowFirstdayPopup(Context context) {
		SettingsManager manager = SettingsManager.getSettingInstance(context);

		// The default is 1, so this reports true until some value other than 1 is stored.
		return manager.getInt("server_pop_window_first_day_pop_up", 1) == 1;
	}

	/**
	 * 功能教程弹窗开关，默认0关闭
	 *
	 * @param context
	 * @return
	 */
	public static boolean isEnablePopupWindowSwitchWhatsNew(Context context) {
		// Off unless the stored int is exactly 1; a missing key reads as 0.
		return SettingsManager.getSettingInstance(context).getInt("server_enable_popup_window_in_whatsnew",
				0) == 1;
	}

	/**
	 * 弹窗检测距离多少天以前的广告，默认30天
	 *
	 * @param context
	 * @return
	 */
	public static int getPopupWindowFbCutDay(Context context) {
		// Returns the raw stored count, or 30 when the key is absent. There is no range check, so
		// a stored 0 or negative value reaches the caller unchanged.
		return SettingsManager.getSettingInstance(context).getInt("server_popwindow_fb_cut_day", 30);
	}

	/**
	 * 连wifi是否显示弹窗 true为显示
	 *
	 * @param context
	 * @return
	 */
	public static boolean showWifiConnectWindow(Context context) {
		boolean result = false;
		// A null context keeps the false default instead of reaching SettingsManager; most getters
		// below follow this pattern of setting the default first and overwriting it only when the
		// context is non-null.
		if (null != context) {
			result = SettingsManager.getSettingInstance(context).getInt("server_show_wifi_connect_window", 0) == 1;
		}
		return result;
	}

	/**
     * 弹窗安装后多少小时
     * @param context
     * @return
     */
	public static boolean showWifiConnectWindowTimeLimit(Context context) {
		boolean result = false;
		if (null == context) {
			// With no context no hour limit can be read, so the check becomes whether the current
			// time is later than DateUtils.getInStallTime(). That is the same result as an hour
			// limit of zero.
			long time = System.currentTimeMillis() - DateUtils.getInStallTime();
			result = (time > 0) ? true : false;
		} else {
			long time = System.currentTimeMillis() - DateUtils.getInStallTime();
			// The limit is read as an int with default 0, which makes the threshold 0 ms, the same
			// as the null-context branch.
			int hour = SettingsManager.getSettingInstance(context).getInt("server_show_wifi_connect_window_limit_hour", 0);
			// Converts hours to milliseconds and needs strictly more elapsed time. For hour = 2
			// the threshold is 2 * 3,600,000 = 7,200,000 ms: at exactly that much elapsed time the
			// result is false, and one millisecond later it is true.
			result = (time > (hour * 60 * 60 * 1000)) ? true : false;
		}
		return result;
	}
	/**
	 * 是否显示每日数据弹窗 true为显示
	 *
	 * @param context
	 * @return
	 */
	public static boolean showDataDailytWindow(Context context) {
		boolean result = false;
		if (null != context) {
			// The same int-equals-1 switch as showWifiConnectWindow, on a separate key, so the two
			// windows are turned on independently.
			result = SettingsManager.getSettingInstance(context).getInt("server_show_data_daily_window", 0) == 1;
		}
		return result;
	}
	/**
	 * 弹窗安装后多少小时
	 * @param context
	 * @return
	 */
	public static boolean showDataDailytWindowTimeLimit(Context context) {
		boolean result = false;
		// Same logic as showWifiConnectWindowTimeLimit, but the hour limit is read from
		// server_show_data_daily_window_limit_hour.
		if (null == context) {
			long time = System.currentTimeMillis() - DateUtils.getInStallTime();
			result = (time > 0) ? true : false;
		} else {
			long time = System.currentTimeMillis() - DateUtils.getInStallTime();
			int hour = SettingsManager.getSettingInstance(context).getInt("server_show_data_daily_window_limit_hour", 0);
			result = (time > (hour * 60 * 60 * 1000)) ? true : false;
		}
		return result;
	}

	/**
	 * 弹窗强制开启延迟天数
	 * */
	public static int getPopupWindowForceOnDelayDay(Context context) {
		// -1 comes back both for a null context and for an unset key, so callers cannot tell these
		// cases apart from the value alone.
		int result = -1;
		if (null != context) {
			result = SettingsManager.getSettingInstance(context).getInt("server_popup_window_fo_delay", -1);
		}
		return result;
	}

	/**
	 * 通知间隔时间
	 *
	 * @param context
	 * @param fromServer 是否是从存放服务器数据的位置获取配置
	 */
	public static long getNotifyLimitTime(Context context, boolean fromServer) {
		// 30 * 60 * 1000 = 1,800,000. This default is returned for a null context and for a
		// missing key in either store.
		final long defaultLimitTime = 30 * 60 * 1000;
		long result = defaultLimitTime;
		if (null != context) {
			// fromServer picks the store: ServerConfigManager's instance when true,
			// SettingsManager otherwise. Both are queried with the same key and default, so the
			// two stores can hold different values for this setting.
			if (fromServer) {
				result = ServerConfigManager.getInstance().getLong(context, "server_notify_limit_time", defaultLimitTime);
			} else {
				result = SettingsManager.getSettingInstance(context).getLong("server_notify_limit_time", defaultLimitTime);
			}
		}
		return result;
	}

	/**
	 * 通知次数
	 *
	 * @param context
	 * @param fromServer 是否是从存放服务器数据的位置获取配置
	 */
	public static int getNotifyLimitMax(Context context, boolean fromServer) {
		// A default of 2 is used for a null context and for a key missing from whichever store is
		// chosen.
		final int defaultMax = 2;
		int result = defaultMax;
		if (null != context) {
			// The store is chosen by fromServer in the same way as in getNotifyLimitTime.
			if (fromServer) {
				result = ServerConfigManager.getInstance().getInt(context, "server_notify_limit_max", defaultMax);
			} else {
				result = SettingsManager.getSettingInstance(context).getInt("server_notify_limit_max", defaultMax);
			}
		}
		return result;
	}

	/**
	 * 锁屏安装当日是否弹出，true为显示，false为不显示
	 *
	 * @param context
	 */
	public static boolean isSmartlockFirstdayShow(Context context) {
		// With a default of 1, an unset key means the lock screen shows on the first day.
		return SettingsManager.getSettingInstance(context).getInt("server_smart_lock_first_day_show", 1)
				== 1;
	}

	/**
	 * 获取关闭锁屏引导本地数据
	 * @param context 上下文
	 * */
	public static int getSmartlockOffGuideFrom(Context context) {
		int result = 0;

		if (null != context) {
			// Returns the raw stored int, with 0 for both a null context and an unset key.
			result = SettingsManager.getSettingInstance(context).getInt("server_sl_off_guide_from", 0);
		}
		return result;
	}

    /**
     * 锁屏功能开关，默认关闭
     * @param context
     * @return
     */
	public static boolean enableSlFunction(Context context) {
		boolean result = false;
		if (null != context) {
			// Off by default; only a stored 1 turns it on.
			result = SettingsManager.getSettingInstance(context).getInt("server_enable_sl_function_156", 0)
					== 1;
		}
		return result;
	}

    /**
     * 加速省时功能是否启用，默认不启用
     * @param context 上下文
     * @param fromServer 是否是从存放服务器数据的位置获取配置
     * @return
     */
	public static boolean enableBoostTimesave(Context context, boolean fromServer) {
		boolean result = false;
		if (null != context) {
			// Reads the switch from ServerConfigManager when fromServer is true, otherwise from
			// SettingsManager. In both cases only a stored 1 counts as enabled.
			if (fromServer) {
				result = ServerConfigManager.getInstance().getInt(context, "server_enable_boost_timesave", 0)
						== 1;
			} else {
				result = SettingsManager.getSettingInstance(context).getInt("server_enable_boost_timesave", 0)
						== 1;
			}
		}

		return result;
	}

    /**
     * 获取加速功能运行的最大时长
     * @param context 上下文
     * @param fromServer 是否是从存放服务器数据的位置获取配置
     * @return
     */
	public static int getBoostTimeout(Context context, boolean fromServer) {
		// A default of 2 is used for a null context and passed as the fallback to whichever store
		// fromServer selects.
		int result = 2;
		if (null != context) {
			if (fromServer) {
				result = ServerConfigManager.getInstance().getInt(context, "server_boost_timeout", 2);
			} else {
				result = SettingsManager.getSettingInstance(context).getInt("server_boost_timeout", 2);
			}
		}
		return result;
	}

    /**
     * 加速结果刷新时间
     */
    public static int getBoostRefreshTime(Context context, boolean fromServer) {
		// Same store selection as getBoostTimeout, with a default of 5.
		int result = 5;
		if (null != context) {
			if (fromServer) {
				result = ServerConfigManager.getInstance().getInt(context, "server_boost_refreshtime", 5);
			} else {
				result = SettingsManager.getSettingInstance(context).getInt("server_boost_refreshtime", 5);
			}
		}
		return result;
	}

	/**
	 * 功能修复开关
	 * 0 关闭 1打开
	 *
	 * @param context
	 */
	public static boolean enableFunctionRepair(Context context) {
		boolean result = false;
		// Only a stored 1 opens the feature; the default is 0, closed.
		if (null != context) {
			result = SettingsManager.getSettingInstance(context).getInt("server_enable_function_repair",
					0) == 1;
		}
		return result;
	}

	/**
	 * 获取启动页广告样式配置
	 * @param context 上下文
	 * @return style
	 */
    public static int getSplashAdStyle(Context context) {
		// Returns style 1 when there is no context or no stored value; the value is not
		// range-checked.
		int result = 1;
		if (null != context) {
			result = SettingsManager.getSettingInstance(context).getInt("server_splash_ad_style_160", 1);
		}
		return result;
	}

	/**
	 * 读取启动页无广告次数限制
	 * @param context 上下文
	 * @return no ads limit
	 */
    public static int getSplashNoAdsLimit(Context context) {
	    // 0 is returned for both a null context and an unset key.
	    int result = 0;
	    if (null != context) {
            result = SettingsManager.getSettingInstance(context).getInt("server_splash_no_ads_limit", 0);
        }
        return result;
	}

	/**
	 * 启动页最大加载时间
	 * @return maxmum load time
	 */
    public static int getSplashMaxLoadTime(Context context) {
		// Each splash timing getter uses one literal as both its null-context result and its
		// missing-key fallback: 4500 here, then 3000, 4000 and 1500 in the three getters below.
		int result = 4500;
		if (null != context) {
			result = SettingsManager.getSettingInstance(context).getInt("server_splash_max_load_time", 4500);
		}
		return result;
	}

	/**
	 * 启动页最小展示时间
	 * @return show minimum time
	 */
    public static int getSplashShowMinTime(Context context) {
		// Default 3000 when unset or when there is no context.
		int result = 3000;
		if (null != context) {
			result = SettingsManager.getSettingInstance(context).getInt("server_splash_show_min_time", 3000);
		}
		return result;
	}

	/**
	 * 启动页跳过时间
	 * @return show skip time
	 */
    public static int getSplashShowSkipTime(Context context) {
		// Default 4000 when unset or when there is no context.
		int result = 4000;
		if (null != context) {
			result = SettingsManager.getSettingInstance(context).getInt("server_splash_show_skip_time", 4000);
		}
		return result;
	}

	/**
	 * 启动页正常展示时间
	 * @return normal show time
	 */
    public static int getSplashNormalShowtime(Context context) {
		// Default 1500 when unset or when there is no context.
		int result = 1500;
		if (null != context) {
			result = SettingsManager.getSettingInstance(context).getInt("server_splash_normal_showtime", 1500);
		}
		return result;
	}

	/**
	 * 启用启动页手动关闭之前的时长
	 */
	public static int getPredayEnableSplashManualClose(Context context) {
		// Default 24 both for a null context and for a missing key.
		int result = 24;
		if (context != null) {
			result = SettingsManager.getSettingInstance(context).getInt("server_preday_enable_splash_manual_close", 24);
		}
		return result;
	}

	/**
	 * 启动页手动关闭最大时间
	 *
	 * @param context
	 * @return
	 */
	public static int getSplashManualCloseMaxtime(Context context) {
		// 0 is returned for a null context and for a missing key.
		int result = 0;
		if (context != null) {
			result = SettingsManager.getSettingInstance(context).getInt("server_splash_manual_close_maxtime", 0);
		}
		return result;
	}

	/**
	 * 启动页关闭后是否延时显示，0为不打开，1为打开
	 * @param context
	 * @return
	 */
    public static boolean isSplashCloseDelayShow(Context context) {
		// Only a stored 1 turns the delayed show on.
		boolean result = false;
		if (null != context) {
			result = SettingsManager.getSettingInstance(context).getInt("server_splash_close_delay_show", 0) == 1;
		}
		return result;
	}

	/**
	 * 是否启动启动页新样式
	 *
	 * @param context
	 * @return
	 */
	public static boolean isSplashUse80Style(Context context) {
		// Unlike most switches here, this defaults to on. A null context and a missing key both
		// give true, and only a stored value other than 1 gives false.
		boolean result = true;
		if (context != null) {
			result = SettingsManager.getSettingInstance(context).getInt("server_splash_use_80_style", 1) == 1;
		}
		return result;
	}
    /**
     * 启动页网络请求每日最大次数
     * @param context
     * @return
     */
    public static int getSplashRequestMax(Context context) {
		// The daily request cap falls back to 99 when nothing is stored.
		int result = 99;
		if (null != context) {
			result = SettingsManager.getSettingInstance(context).getInt("server_splash_request_max_daily", 99);
		}
		return result;
	}

    /**
     * 获取是否开启启动页FB倒计时
     *
     * @param context
     * @return
     */
    public static boolean enableSplashFbCountdown(Context context) {
        boolean result = false;
        if (null != context) {
            // Off unless the stored int equals 1.
            result = SettingsManager.getSettingInstance(context).getInt("server_splash_enable_fb_ctd", 0) == 1;
        }
        return result;
    }
    /**
     * 插屏当天安装是否显示
     */
    public static boolean isInterstitialAdsFirstDaySwitch(Context context) {
        // The check short-circuits: a null context returns true without touching SettingsManager.
        // Otherwise the stored int must equal 1, and since the default is 1, a missing key also
        // means true.
        return null == context || SettingsManager.getSettingInstance(context).getInt(
                "server_interstitial_ads_first_day_switch", 1) == 1;
    }

	/**
	 * 启用退出广告之前的时长
	 */
	public static int getPredayEnableExitAds(Context context) {
		int result = 24;
		if (context != null) {
			// Default 24. The key has no server_ prefix, so it must be written under exactly this
			// name.
			result = SettingsManager.getSettingInstance(context).getInt("preday_enable_exit_ads", 24);
		}
		return result;
	}

    /**
     * 锁屏mopub广告开关: 0,关闭， 1，开
     */
    public static boolean enableLockMopub(Context context) {
        boolean result = false;
        if (null != context) {
            // Off unless the stored int equals 1.
            result = SettingsManager.getSettingInstance(context).getInt(
                    "server_enable_lock_mopub", 0) == 1;
        }
        return result;
    }

    /**
     * admob wait time if mopub not loaded，默认2秒
     */
    public static long getLockMopubAdmobWaitTime(Context context) {
        long result = 2000;
        if (null != context) {
            // Stored and read as a long. The fallback 2000 matches the literal used for a null
            // context.
            result = SettingsManager.getSettingInstance(context).getLong(
                    "server_lock_mopub_admob_wait_time", 2000L);
        }
        return result;
    }

    /**
     * 锁屏mopub广告跳过次数
     */
    public static int getLockMopubSkipTimes(Context context) {
        int result = 2;
        if (null != context) {
            // Default 2 for both a null context and a missing key.
            result = SettingsManager.getSettingInstance(context).getInt("server_lock_mopub_skip_times", 2);
        }
        return result;
    }

    /**
     * if enabled, lock waits for admob if not loaded
     */
    public static boolean enableLockMopubAdmobWait(Context context) {
        boolean result = false;
        if (null != context) {
            // A separate switch from the one above; both default to off.
            result = SettingsManager.getSettingInstance(context).getInt(
                    "server_enable_lock_mopub_admob_wait", 0) == 1;
        }
        return result;
    }

    /**
     * 结果页是否可能显示缓存广告
     */
    public static boolean enableResultCachedAd(Context context) {
        boolean result = false;
        if (null != context) {
            // The key is spelled cachead as it is stored; a lookup under any other spelling falls
            // back to 0.
            result = SettingsManager.getSettingInstance(context).getInt(
                    "server_enable_result_cachead", 0) == 1;
        }
        return result;
    }

    /**
     * 是否第一次就显示缓存广告
     */
    public static boolean enableResultCachedAdShowAtFirst(Context context) {
        boolean result = false;
        if (null != context) {
            // Only a stored 1 enables it.
            result = SettingsManager.getSettingInstance(context).getInt(
                    "server_enable_result_cachead_show_at_first", 0) == 1;
        }
        return result;
    }

    /**
     * 是否开启result skip
     */
    public static boolean enableResultSkip(Context context) {
        boolean result = false;
        if (null != context) {
            // Off unless the stored int equals 1.
            result = SettingsManager.getSettingInstance(context).getInt(
                    "server_enable_result_skip", 0) == 1;
        }
        return result;
    }
    public static String getRandomAdmobIdJsonStr(Context context, String key) {
        // Reads one field of the encrypted JSON object stored under server_rid_mob. It returns
        // null if key is empty, if nothing is stored, or if decryption, parsing or the field
        // lookup fails.
        return getJsonStringField(context, "server_rid_mob", key);
    }

    /**
     * 获取对应group下的fb低价值id列表
     */
    public static String getFbLowId(Context context, String key, String defaultVal) {
        String result = defaultVal;
        if (null != context && null != key) {
            // The setting key is the prefix plus the caller's key, so key "g1" reads
            // server_fbl_config_g1. A null context or null key returns defaultVal without a read.
            result = SettingsManager.getSettingInstance(context).getString("server_fbl_config_" + key, defaultVal);
        }
        return result;
    }

    public static String getInterFbLowId(Context context, String key, String defaultVal) {
        String result = defaultVal;
        if (null != context && null != key) {
            // The same prefix-plus-key lookup as getFbLowId, but under server_interl_config_.
            result = SettingsManager.getSettingInstance(context).getString("server_interl_config_" + key, defaultVal);
        }
        return result;
    }

    /**
     * mp随机组
     */
    public static String getMpId(Context context, String key, String defaultVal) {
        String result = defaultVal;
        if (null != context && null != key) {
            // The key is server_mp_config_ plus the caller's key, with defaultVal returned for a
            // null context or null key.
            result = SettingsManager.getSettingInstance(context).getString("server_mp_config_" + key, defaultVal);
        }
        return result;
    }

    /**
     * splash插屏和插屏原生的概率，true为取插原，false为取插屏
     */
    public static boolean nextSplashInterOrNative(Context context) {
        // The percentage starts at 0, so a null context or missing key gives 0 and the method then
        // always returns false.
        int allScopePercent = 0;
        if (null != context) {
            allScopePercent = SettingsManager.getSettingInstance(context).getInt(
                    "server_splash_inter_pa", 0);
        }
        Random random = new Random();
        // nextInt(100) yields 0 to 99 uniformly. A stored 30 returns true for 30 of the 100
        // outcomes, about 30% of calls. A value of 0 or below never returns true, and 100 or above
        // always does. A new Random is created on each call.
        return random.nextInt(100) < allScopePercent;
    }

    /**
     * exit插屏和插屏原生的概率，true为取插原，false为取插屏
     */
    public static boolean nextExitInterOrNative(Context context) {
        // Same percentage roll as nextSplashInterOrNative, reading server_exit_inter_pa instead.
        int allScopePercent = 0;
        if (null != context) {
            allScopePercent = SettingsManager.getSettingInstance(context).getInt(
                    "server_exit_inter_pa", 0);
        }
        Random random = new Random();
        return random.nextInt(100) < allScopePercent;
    }

    /**
     * splash插屏显示上限
     */
    public static int getSplashInterLimit(Context context) {
        int result = 0;
        if (null != context) {
            // Default 0 when unset or when there is no context.
            result = SettingsManager.getSettingInstance(context).getInt(
                    "server_splash_inter_limit", 0);
        }
        return result;
    }
    public static int getExitInterLimit(Context context) {
        int result = 0;
        // Like getSplashInterLimit but on server_exit_inter_limit; it also defaults to 0.
        if (null != context) {
            result = SettingsManager.getSettingInstance(context).getInt(
                    "server_exit_inter_limit", 0);
        }
        return result;
    }

    /**
     * 返回静默等待时间，默认4.5s
     */
    public static long getHomesusWaitTime(Context context) {
        long result = 4500;
        if (null != context) {
            // Stored as a long. The default 4500 matches the 4.5 s in the comment above, so the
            // unit is milliseconds.
            result = SettingsManager.getSettingInstance(context).getLong(
                    "server_homesus_wait_time", 4500L);
        }
        return result;
    }

    /**
     * 返回是否接受返回键中断，默认true打开
     */
    public static boolean isHomesusBackable(Context context) {
        // The value is stored as a long and compared with 1L. A null context short-circuits to
        // true, and a missing key defaults to 1L, which is also true.
        return null == context || SettingsManager.getSettingInstance(context).getLong(
                "server_homesus_backable", 1L) == 1L;
    }

    /**
     * int 返回桌面插屏的起始次数，默认为0
     */
    public static int getHomesusFromCount(Context context) {
        int result = 0;
        if (null != context) {
            // Default 0 for both a null context and a missing key.
            result = SettingsManager.getSettingInstance(context).getInt(
                    "server_homesus_from_count", 0);
        }
        return result;
    }

    /**
     * int 返回桌面插屏的显示上限，默认5次
     */
    public static int getHomesusMaxCount(Context context) {
        int result = 5;
        if (null != context) {
            // Default 5. The key is read exactly as written here, including its doubled suffix.
            result = SettingsManager.getSettingInstance(context).getInt(
                    "server_homesus_max_count_count", 5);
        }
        return result;
    }

    /**
     * int 返回两次显示之间的间隔，默认30
     */
    public static int getHomesusShowGap(Context context) {
        int result = 30;
        if (null != context) {
            // Default 30 for both a null context and a missing key.
            result = SettingsManager.getSettingInstance(context).getInt(
                    "server_homesus_show_gap", 30);
        }
        return result;
    }

    /**
     * boolean  返回是否与启动页互斥，默认false
     */
    public static boolean isHomesusMutexSplash(Context context) {
        boolean result = false;
        if (null != context) {
            // Off unless the stored int equals 1.
            result = SettingsManager.getSettingInstance(context).getInt(
                    "server_homesus_mutex_splash", 0) == 1;
        }
        return result;
    }
    /**
     * boolean 返回是否与home的插屏互斥，默认false
     */
    public static boolean isHomesusMutexHome(Context context) {
        boolean result = false;
        if (null != context) {
            // Separate from the splash mutex flag above; both default to false.
            result = SettingsManager.getSettingInstance(context).getInt(
                    "server_homesus_mutex_home", 0) == 1;
        }
        return result;
    }

    /**
     * boolean 返回是否预加载，默认false
     */
    public static boolean isHomesusPreload(Context context) {
        boolean result = false;
        if (null != context) {
            // Only a stored 1 enables preloading.
            result = SettingsManager.getSettingInstance(context).getInt(
                    "server_homesus_preload", 0) == 1;
        }
        return result;
    }

    /**
     * banner是否支持自动刷新
     */
    public static boolean enableMpbAutoRefresh(Context context) {
        boolean result = false;
        if (null != context) {
            // Off unless the stored int equals 1.
            result = SettingsManager.getSettingInstance(context).getInt(
                    "server_mpb_enable_at_ref", 0) == 1;
        }
        return result;
    }

    /**
     * 获取admob banner的ID列表
     */
    public static String getAdmobBannerId(Context context, String key, String defaultVal) {
        String result = defaultVal;
        if (null != context && null != key) {
            // The key is server_abr_config_ plus the caller's key, with defaultVal returned for a
            // null context or null key.
            result = SettingsManager.getSettingInstance(context).getString(
                    "server_abr_config_" + key, defaultVal);
        }
        return result;
    }

    /**
     * 是否启用结果页插屏广告
     * @param context 上下文
     * @return 是否启用结果页插屏广告开关
     */
    public static boolean enableAdvanceResultInterAds(Context context) {
        boolean result = false;
        if (null != context) {
            // Off unless the stored int equals 1.
            result = SettingsManager.getSettingInstance(context).getInt(
                    "server_result_adv_inters_enable", 0) == 1;
        }
        return result;
    }

    /**
     * 获取结果页插屏广告的类型,默认为2
     * @param context 上下文
     * @return 插屏广告类型
     */
    public static int getAdvanceResultInterAdsType(Context context) {
        int result = 2;
        if (null != context) {
            // Type 2 for both a null context and a missing key.
            result = SettingsManager.getSettingInstance(context).getInt(
                    "server_result_adv_inters_type", 2);
        }
        return result;
    }

    /**
     * Level 1 reads server_result_adv_adlayer and level 2 reads server_result_adv_adlayer2. Any
     * other level leaves list null, which TextUtils.isEmpty treats as empty, so the method returns
     * null.
     */
    public static String[] getAdvanceResultInterAdsLayer(int level, Context context) {
        String[] result = null;
        if (null != context) {
            String list = null;
            if (level == 1) {
                list = SettingsManager.getSettingInstance(
                        context).getString("server_result_adv_adlayer", null);
            } else if (level == 2) {
                list = SettingsManager.getSettingInstance(
                        context).getString("server_result_adv_adlayer2", null);
            }
            if (!TextUtils.isEmpty(list)) {
                try {
                    // The stored text is encrypted: it is decrypted with CryptoUtil first and then
                    // parsed as a JSON array.
                    String token = CryptoUtil.decrypt(list);
                    JSONArray array = new JSONArray(token);
                    // An empty array leaves result null, so callers get null and never a
                    // zero-length array.
                    if (array != null && array.length() > 0) {
                        int length = array.length();
                        String[] items = new String[length];
                        for (int i = 0; i < length; i++) {
                            // Each element is read with getString. For example, a decrypted value
                            // of ["x","y"] yields {"x","y"}. result is assigned only after the
                            // loop, so an exception partway through never returns a partly filled
                            // array.
                            items[i] = array.getString(i);
                        }
                        result = items;
                    }
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public static long getAdvanceResultInterAdsTimeout(Context context) {
        long result = 30;
        if (null != context) {
            // Stored and read as an int with default 30, then widened to the long return type.
            result = SettingsManager.getSettingInstance(context).getInt(
                    "server_result_adv_adlayer_timeout", 30);
        }
        return result;
    }

    public static boolean enableSwsWMmode(Context context) {
    	boolean result = false;
        if (null != context) {
            // Off unless the stored int equals 1.
            result = SettingsManager.getSettingInstance(context).getInt("server_sws_wmmode_enable", 0) == 1;
        }
        return result;
    }

    public static int getSwsHomeBlockPercent(Context context) {
        int result = 0;
        if (null != context) {
            // A percentage read as a raw int, default 0, with no clamping to 0..100.
            result = SettingsManager.getSettingInstance(context).getInt("server_sws_hmblock_pa", 0);
        }
        return result;
    }

    public static int getSwsBackBlockPercent(Context context) {
        int result = 0;
        if (null != context) {
            // Also defaults to 0 and is not range-checked.
            result = SettingsManager.getSettingInstance(context).getInt("server_sws_bkblock_pa", 0);
        }
        return result;
    }

    public static int getSwsBackHomePercent(Context context) {
        int result = 100;
        if (null != context) {
            // Defaults to 100, unlike the two percentages above, which default to 0.
            result = SettingsManager.getSettingInstance(context).getInt("server_sws_bkhm_pa", 100);
        }
        return result;
    }

    public static boolean isSwsDisableTodayEnable(Context context) {
        boolean result = false;
        if (null != context) {
            // The key is read as spelled here; a different spelling would fall back to 0 and
            // return false.
            result = SettingsManager.getSettingInstance(context).getInt("server_sws_distd_eanble", 0) == 1;
        }
        return result;
    }

    public static boolean isSwsFbTopStyleEnable(Context context) {
        // A null context short-circuits to true, and a missing key defaults to 1, which also gives
        // true.
        return null == context || SettingsManager.getSettingInstance(context).getInt(
                "server_sws_tpstyle_eanble", 1) == 1;
    }

    public static JSONObject getFbConfigRule(Context context) {
    	// Returns the decrypted JSON object stored under this key, or null for a null context, no
    	// stored value, or a decrypt or parse failure.
    	return getJsonObjectField(context, "server_faconfig_rules");
    }

	public static JSONObject getMagicConfig(Context context) {
		// Same decrypt-and-parse path through getJsonObjectField, under magic_configs.
		return getJsonObjectField(context, "magic_configs");
	}

	/**
	 * Banner魔法接口规则
	 * @param context 上下文
	 * @return 规则
     */
	public static JSONObject getBannerMagicConfig(Context context) {
		// Same path under magic_bnr_configs, kept separate from the general magic rules.
		return getJsonObjectField(context, "magic_bnr_configs");
	}

	/**
	 * 是否启用魔法接口
	 * @param context 上下文
	 * @return true启用
     */
	public static boolean isMagicOpened(Context context) {
		boolean result = false;
		if (null != context) {
			// On only when open_mode_magic_key holds 1.
			result = SettingsManager.getSettingInstance(context).getInt("open_mode_magic_key", 0) == 1;
		}
		return result;
	}

	/**
	 * 功能限制的生效天数
	 * @param context 上下文
	 * @return 生效天数
     */
	public static int getSpFunctionLimitDay(Context context) {
		int result = 0;
		if (null != context) {
			// The raw day count, 0 when unset or when there is no context.
			result = SettingsManager.getSettingInstance(context).getInt(
					"spfun_limit", 0);
		}
		return result;
	}

	/**
	* 是否开启前台远程服务
	 */
	public static boolean startForegroundRemoteServiceEnable(Context context) {
		boolean result = false;
		if (null != context) {
			// Off unless the stored int equals 1.
			result = SettingsManager.getSettingInstance(context).getInt("b_foreground_rs", 0) == 1;
		}
		return result;
	}

	/**
	 * 返回保存在本地的隐私政策url
	 */
	public static String getPrivacyUrl(Context context) {
		String url = null;
		if (null != context) {
			// There is no default URL: null comes back for a null context or when nothing is
			// stored.
			url = SettingsManager.getSettingInstance(context).getString("server_prvlk", null);
		}
		return url;
	}

	/**
	 * 返回保存在本地的使用协议url
	 */
	public static String getTermsOfUseUrl(Context context) {
		String url = null;
		if (null != context) {
			// Like getPrivacyUrl, this returns null when there is no context or no stored URL.
			url = SettingsManager.getSettingInstance(context).getString("server_toulk", null);
		}
		return url;
	}

	public static boolean isAllLockEnable(Context context){
		boolean result = false;
		if (null != context) {
			// Off unless the stored int equals 1.
			result =(SettingsManager.getSettingInstance(context).getInt("server_lktt_switch", 0) == 1);
		}
		return result;
	}
    /**
     * @param prefKey 配置文件保存的key
     * @param jsonKey Json对象的key
     * @return Json对象中对应的值
     */
    private static String getJsonStringField(Context context, String prefKey, String jsonKey) {
        String result = null;
        // Both keys must be non-empty; otherwise null is returned before any storage read.
        if (!TextUtils.isEmpty(jsonKey) && !TextUtils.isEmpty(prefKey)) {
            String list = SettingsManager.getSettingInstance(context).getString(prefKey, null);
            if (!TextUtils.isEmpty(list)) {
                try {
                    // The value is decrypted, then parsed as an object. JSONObject.getString
                    // throws when jsonKey is missing, and the catch turns that into null, as it
                    // does for decrypt and parse failures.
                    String token = CryptoUtil.decrypt(list);
                    JSONObject obj = new JSONObject(token);
                    result = obj.getString(jsonKey);
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    private static JSONObject getJsonObjectField(Context context, String prefKey) {
		JSONObject result = null;
		// Unlike getJsonStringField, this also checks the context, and a null context gives null.
		if (!TextUtils.isEmpty(prefKey) && context != null) {
			String value = SettingsManager.getSettingInstance(context).getString(prefKey, null);

			if (!TextUtils.isEmpty(value)) {
				try {
					String decryValue = CryptoUtil.decrypt(value);
					// An empty decrypted string gives null without being parsed.
					if (!TextUtils.isEmpty(decryValue)) {
						result = new JSONObject(decryValue);
					}
				} catch (Exception e) {
				}
			}
		}
		return result;
	}
	/**
	 * 判断最后更新数据套餐接口时，是从服务器读取的数据，还是用默认值
	 *
	 * @param context
	 * @return
	 */
	public static int getDataPlanLastUpdateType(Context context) {
		// -1 is returned until setDataPlanSetUpdateType has stored a type code under the same key.
		return SettingsManager.getSettingInstance(context).getInt(
				"data_plan_update_data_type", -1);
	}

	/**
	 * 设置最后更新数据套餐接口时，是从服务器读取的数据，还是用默认值
	 *
	 * @param context
	 * @param type
	 */
	public static void setDataPlanSetUpdateType(Context context, int type) {
		// Writes the key that getDataPlanLastUpdateType reads, so any int passed here is returned
		// there.
		SettingsManager.getSettingInstance(context).setInt(
				"data_plan_update_data_type", type);
	}
	/**
	 * 获取实时防护开关状态(默认关闭)
	 *
	 * @param context
	 * @return
	 */
	public static boolean getRealTimeProtectState(Context context) {
		boolean result = false;
		if (null != context) {
			// Stored as a boolean, not an int switch like the server values above. It defaults to
			// false and is written by setRealTimeProtectState.
			result = SettingsManager.getSettingInstance(context).getBoolean(
					"real_time_protect_switch", false);
		}
		return result;
	}

	/**
	 * 设置实时防护开关状态
	 *
	 * @param context
	 */
	public static void setRealTimeProtectState(Context context, boolean state) {
		if (null != context) {
			// A null context skips the write, leaving the previous state in place.
			SettingsManager.getSettingInstance(context).setBoolean(
					"real_time_protect_switch", state);
		}
	}
	/**
	 * 获取加速时显示实时防护开关时间
	 *
	 * @param context
	 * @return
	 */
	public static long getSpeedBoostRealTimeProtectShowTime(Context context) {
		long result = 0;
		if (null != context) {
			// 0 means no time has been recorded through setSpeedBoostRealTimeProtectShowTime.
			result = SettingsManager.getSettingInstance(context).getLong(
					"real_time_protect_speed_boost_show_time", 0L);
		}
		return result;
	}

	/**
	 * 设置加速时显示实时防护开关的时间
	 */
	public static void setSpeedBoostRealTimeProtectShowTime(Context context, long time) {
		if (null != context) {
			// Stores the caller's time as given; nothing is derived or checked.
			SettingsManager.getSettingInstance(context).setLong(
					"real_time_protect_speed_boost_show_time", time);
		}
	}

	/**
	 * 是否要显示实时防护开关引导
	 *
	 * @param context
	 * @return
	 */
	public static boolean isShowGuideRealTimeProtect(Context context) {
		boolean result = false;
		if (null != context) {
			// Shares its key with setGuideRealTimeProtectShowState, so whatever that setter writes
			// is what this returns. The default is false.
			result = SettingsManager.getSettingInstance(context).getBoolean(
					"real_time_protect_guide_function_show", false);
		}
		return result;
	}

	/**
	 * 设置是否显示过实时防护开关引导
	 *
	 * @param context
	 */
	public static void setGuideRealTimeProtectShowState(Context context, boolean state) {
		if (null != context) {
			// A null context skips the write.
			SettingsManager.getSettingInstance(context).setBoolean(
					"real_time_protect_guide_function_show", state);
		}
	}

	/**
	 * 获取显示实时防护开关引导的时间
	 *
	 * @param context
	 * @return
	 */
	public static long getGuideRealTimeProtectShowTime(Context context) {
		long result = 0;
		if (null != context) {
			// 0 until setGuideRealTimeProtectShowTime stores a value.
			result = SettingsManager.getSettingInstance(context).getLong(
					"real_time_protect_guide_function_show_time", 0L);
		}
		return result;
	}

	/**
	 * 设置显示实时防护开关引导的时间
	 *
	 * @param context
	 */
	public static void setGuideRealTimeProtectShowTime(Context context, long time) {
		if (null != context) {
			// Writes the key read by getGuideRealTimeProtectShowTime.
			SettingsManager.getSettingInstance(context).setLong(
					"real_time_protect_guide_function_show_time", time);
		}
	}
	/**
	 * 广告优先级第一次同步时间
	 * @param context 上下文
	 * @return 同步时间
	 */
	public static long getAdPriorityFirstSynTime(Context context) {
		long result =0;
		if (null != context) {
			// 0 until setAdPriorityFirstSynTime stores a time, and also when there is no context.
			result = SettingsManager.getSettingInstance(context).getLong(
					"key_aptime", 0L);
		}
		return result;
	}

	/**
	 * 广告优先级第一次同步
	 * @param context 上下文
	 * @param time 同步时间
	 * @return true 成功
	 */
	public static boolean setAdPriorityFirstSynTime(Context context, long time) {
		if (null != context) {
			SettingsManager.getSettingInstance(context).setLong("key_aptime", time);
			// true means only that the context was non-null and the write was issued; it says
			// nothing about the result of the write.
			return true;
		}
		return false;
	}

	/**
	 * 后台用户过期时间
	 * @param context 上下文
	 * @param expireTime 过期时间
	 */
	public static void setVpnExpireTime(Context context, long expireTime) {
		if (null != context) {
			// A null context skips the write.
			SettingsManager.getSettingInstance(context).setLong("vpn_expire_time", expireTime);
		}
	}
	/**
	 * 后台用户是否是vip
	 * @param context 上下文
	 */
	public static boolean getIsVpnVip(Context context) {
		boolean isVip = false;
		if (null != context) {
			// Defaults to false for a null context or when setIsVpnVip has never stored a value.
			isVip = SettingsManager.getSettingInstance(context).getBoolean("vpn_vip", false);
		}
		return isVip;
	}
	/**
	 * 设置后台用户是否是vip
	 * @param context 上下文
	 * @param isVip 是否是vip
	 */
	public static void setIsVpnVip(Context context, boolean isVip) {
		if (null != context) {
			// Writes the key that getIsVpnVip reads.
			SettingsManager.getSettingInstance(context).setBoolean("vpn_vip", isVip);
		}
	}
	/**
	 * 后台用户ID
	 * @return
	 */
	public static long getUserId(Context context) {
		long uid = 0;
		if (null != context) {
			// 0 stands for both "nothing stored" and "no context".
			uid = SettingsManager.getSettingInstance(context).getLong("userid", 0);
		}
		return uid;
	}

	/**
	 * 保存后台用户ID
	 */
	public static void setUserId(Context context, long uid) {
		if (null != context) {
			// Writes the key that getUserId reads.
			SettingsManager.getSettingInstance(context).setLong("userid", uid);
		}
	}
	/**
	 * 设置是否已完成第一次连接Vpn服务器
	 * @param context 上下文
	 */
	public static void setIsFirstConnectLionServerComplete(Context context, boolean isFirstConnectDone) {
		if (null != context) {
			// Stored as a boolean under its own key; a null context skips the write.
			SettingsManager.getSettingInstance(context).setBoolean("is_first_connect_lionmobiserver_complete", isFirstConnectDone);
		}
	}

	/**
	 * 获取上次校验用户信息的时间
	 */
	public static long getLastVerifyUserinfoTime(Context context){
		long time=0;
		if (null != context) {
			// 0 until setLastVerifyUserinfoTime stores a time, or when there is no context.
			time=SettingsManager.getSettingInstance(context).getLong("key_last_verify_userinfo_time",0L);
		}
		return time;
	}

	/**
	 * 设置上次校验用户信息的时间
	 */
	public static void setLastVerifyUserinfoTime(Context context,long currentTime){
		// Writes the key that getLastVerifyUserinfoTime reads, with no null-context branch.
		SettingsManager.getSettingInstance(context).setLong("key_last_verify_userinfo_time",currentTime);
	}

	/**
	 * 修改本地的产品信息
	 */
	public static void setBoughtProduct(Context context,String product){
        if (null != context) {
            // Overwrites key_bought_product with the given string; a null context skips the write.
            SettingsManager.getSettingInstance(context).setString("key_bought_product",product);
        }
	}

    /**
     * 设置总限制流量
     */
    public static void setLimitedData(Context context,long data) {
        if (null != context) {
            // Stores the total as a long under key_total_limited_traffic.
            SettingsManager.getSettingInstance(context).setLong("key_total_limited_traffic",data);
        }
    }

    /*
    * 设置是否使用过试用券
     */
    public static void setIsUsedFreetrail(Context context,boolean isFree) {
        if (null != context) {
            // Writes key_is_used_free_trail. The next setter uses a different key even though its
            // parameter has the same name.
            SettingsManager.getSettingInstance(context).setBoolean("key_is_used_free_trail",isFree);
        }
    }

    public static void setIsgetUsedFreetrailFromServer(Context context,boolean isFree) {
        if (null != context) {
            // Writes key_is_get_freetrail_from_server, which is separate from
            // key_is_used_free_trail above.
            SettingsManager.getSettingInstance(context).setBoolean("key_is_get_freetrail_from_server",isFree);
        }
    }
    public static void setIsGetUserInfoFromServer(Context context,boolean isFree) {
        if (null != context) {
            // Writes the key that getIsGetUserInfoFromServer reads.
            SettingsManager.getSettingInstance(context).setBoolean("key_is_get_userinfo_from_server",isFree);
        }
    }
    public static boolean getIsGetUserInfoFromServer(Context context) {
        boolean result = false;
        if (null != context) {
            // False until the setter above stores true, and false for a null context.
            result = SettingsManager.getSettingInstance(context).getBoolean("key_is_get_userinfo_from_server", false);
        }
        return result;
    }

    /**
     * 记录弹窗连WIFI提示的时间
     * @param context
     * @param time
     */
    public static void setWifiConnectTime(Context context, long time) {
        // Writes the key that getWifiConnectTime reads.
        SettingsManager.getSettingInstance(context).setLong("key_show_wifi_connect_time", time);
    }

    /**
     * 获取弹窗连WIFI提示的时间
     * @param context
     */
    public static long getWifiConnectTime(Context context) {
        // 0 until setWifiConnectTime stores a time.
        return SettingsManager.getSettingInstance(context).getLong("key_show_wifi_connect_time", 0L);
    }

    /**
     * 获取是否显示弹窗
     * @param context
     * @return
     */
    public static boolean isShowWifiConnectWindow(Context context, boolean showSatue) {
        // The caller supplies the default, so for an unset key the result is the argument itself.
        // Once setShowWifiConnectWindow has written a value, the stored value wins.
        return SettingsManager.getSettingInstance(context).getBoolean("key_show_wifi_connect_switch", showSatue);
    }

    /**
     * 设置是否显示弹窗
     * @param context
     */
    public static void setShowWifiConnectWindow(Context context, boolean showSatue) {
        // Writes the key that isShowWifiConnectWindow reads.
        SettingsManager.getSettingInstance(context).setBoolean("key_show_wifi_connect_switch", showSatue);
    }

	/**
	 * 是否显示每日数据报告弹窗
	 * @param context
	 * @return
	 */
	public static boolean getDataDailyReportWindowSwitch(Context context) {
		boolean result = false;
		if (null != context) {
			// Stored as a boolean with default false; setDataDailyReportWindowSwitch writes the
			// same key.
			result = SettingsManager.getSettingInstance(context).getBoolean("data_daily_report_window_switch", false);
		}
		return result;
	}

	/**
	 * 设置是否显示每日数据报告弹窗
	 * @param context
	 */
	public static void setDataDailyReportWindowSwitch(Context context, boolean showSatue) {
		if (null != context) {
			SettingsManager.getSettingInstance(context).setBoolean("data_daily_report_window_switch", showSatue);
		}
	}
    /*
   是否显示WIFI安全扫描对话框
     */
    public static boolean isShowWifiSafeScanDialog(Context context) {
        boolean isShow = false;
        if (null != context) {
            // This boolean key is separate from the int key server_show_wifi_connect_window that
            // showWifiConnectWindow reads, so the two flags are independent.
            isShow = SettingsManager.getSettingInstance(context).getBoolean("is_show_wifi_connect_window", false);
        }
        return isShow;
    }

    /*
    设置是否显示WIFI安全扫描对话框
      */
    public static void setShowWifiSafeScanDialog(Context context, boolean isShow) {
        if (null != context) {
            // Writes the key that isShowWifiSafeScanDialog reads.
            SettingsManager.getSettingInstance(context).setBoolean("is_show_wifi_connect_window", isShow);
        }
    }

	public static long getNotShowTodayTime(Context context){
		long time=0;
		if (null != context) {
			// 0 until setNotShowTodayTime stores a time, or when there is no context.
			time=SettingsManager.getSettingInstance(context).getLong("do_not_show_today",0L);
		}
		return time;
	}

	public static void setNotShowTodayTime(Context context,long currentTime){
		if (null != context) {
			// Stores the caller's time under do_not_show_today for getNotShowTodayTime.
			SettingsManager.getSettingInstance(context).setLong("do_not_show_today",currentTime);
		}
	}

    /*
    新手引导wifi安全扫描的显示时间
     */
    public static long getNewBieGuideWifiSafeScanShowTime(Context context) {
        long time = -1;
        if (null != context) {
            // -1 is returned when no time has been recorded or the context is null, so it is
            // distinct from any recorded timestamp.
            time = SettingsManager.getSettingInstance(context).getLong("newbie_guide_wifi_safe_scan_show_time", -1L);
        }
        return time;
    }

    /*
    记录新手引导wifi安全扫描的显示时间为当前时间
     */
    public static void setNewBieGuideWifiSafeScanShowTime(Context context) {
        if (null != context) {
            // Records System.currentTimeMillis() at the moment of the call; callers cannot pass
            // their own time.
            SettingsManager.getSettingInstance(context).setLong("newbie_guide_wifi_safe_scan_show_time", System.currentTimeMillis());
        }
    }

	/**
	 * 是否显示功能权限引导对话框,true:显示
	 */
	public static boolean isShowPermissionGuideDialog(Context context) {
		// A null context short-circuits to true, but with a context an unset key gives false, so
		// these two no-data cases give opposite answers.
		return (null == context || SettingsManager.getSettingInstance(context).getBoolean(
		"is_app_function_permission_guide_dialog", false));
	}

	/**
	 * 设置是否显示功能权限引导对话框
	 */
	public static void setShowPermissionGuideDialog(Context context, boolean show) {
		if (null != context) {
			// Writes the key that isShowPermissionGuideDialog reads; a null context skips the
			// write.
			SettingsManager.getSettingInstance(context).setBoolean("is_app_function_permission_guide_dialog", show);
		}
	}
}
