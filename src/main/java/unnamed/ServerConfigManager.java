/*
 * Fetches a remote configuration over HTTP at most once per two-hour window and copies its
 * sections into SettingsManager, while this singleton's own preferences file keeps a mirror of
 * selected values. tryRefreshServerConfig compares the stored request time with the clock and
 * calls fetchServerConfig. That method posts signed basic parameters, then hands the response to a
 * TaskRunner task that decrypts the data, runs the section savers in a fixed order, posts reload
 * calls to the main looper, records the request time and broadcasts an update intent. The fetching
 * flag and the stored request time are the state shared between calls, and resetServerConfig
 * clears both. checkVersionChanged and checkPopupWindowForceOn are separate one-shot checks that
 * keep their markers in the same preferences file.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fentedex.netmaster.ApplicationEx;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps server-driven settings. It fetches the remote configuration at most once per two-hour
 * window and writes each section into SettingsManager, with some values also copied into this
 * class's own preferences file. It then tells other components to reload, and it holds the
 * one-shot version and force-on checks.
 */
public class ServerConfigManager {

    /**
     * Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7,200,000. tryRefreshServerConfig compares
     * it against the absolute gap since the last recorded request.
     */
    private static final long REQUEST_INTERNAL_TIME = 2 * 60 * 60 * 1000;

    /**
     * Created lazily by getInstance and then reused, so the cached preferences handle and the
     * fetching flag live for as long as the class stays loaded.
     */
    private static ServerConfigManager instance;

    /**
     * Returns the single shared instance, building it on the first call. Every caller in the app
     * therefore shares one fetching flag and one preferences handle.
     */
    public static ServerConfigManager getInstance() {
        if (instance == null)
            instance = new ServerConfigManager();
        return instance;
    }

    /**
     * Cached handle to the private preferences file. It is filled by the first getPreferences call
     * and reused by every later call, whatever context they pass.
     */
    private SharedPreferences preferences;

    /**
     * Opens the private preferences file only once; the context given on later calls is not used.
     * Every typed getter and setter, every saver mirror and the request time go through this
     * handle.
     */
    private SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("com.fentedex.netmaster.servset",
                    Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public void setBoolean(Context context, String key, boolean value) {
        // Takes the class-wide monitor, the same one held in the response task around the
        // upgrade-check flag. Because Java monitors are reentrant, that task can call this method
        // while it already holds the lock.
        synchronized (ServerConfigManager.class) {
            // apply() updates the in-memory map at once and writes to disk later, so a getBoolean
            // right after this call already sees the new value.
            getPreferences(context).edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Reads under the class monitor, so a read cannot interleave with the check-and-set of
     * is_upgrade_aptime_checked in the response task.
     */
    public boolean getBoolean(Context context, String key, boolean defValue) {
        synchronized (ServerConfigManager.class) {
            return getPreferences(context).getBoolean(key, defValue);
        }
    }

    /**
     * Same pattern as setBoolean: class-wide lock, then an asynchronous apply.
     */
    public void setLong(Context context, String key, long value) {
        synchronized (ServerConfigManager.class) {
            getPreferences(context).edit().putLong(key, value).apply();
        }
    }

    public long getLong(Context context, String key, long defValue) {
        synchronized (ServerConfigManager.class) {
            return getPreferences(context).getLong(key, defValue);
        }
    }

    /**
     * Stores an int under the class lock. checkVersionChanged uses it to keep the last seen
     * package version.
     */
    public void setInt(Context context, String key, int value) {
        synchronized (ServerConfigManager.class) {
            getPreferences(context).edit().putInt(key, value).apply();
        }
    }

    /**
     * Reads an int under the class lock; the default is returned when the key has never been
     * written.
     */
    public int getInt(Context context, String key, int defValue) {
        synchronized (ServerConfigManager.class) {
            return getPreferences(context).getInt(key, defValue);
        }
    }

    /**
     * Entry point for callers that want fresh settings. It fetches only when the recorded request
     * time is at least two hours away from now, in either direction.
     */
    public void tryRefreshServerConfig(Context context) {
        // Passes true so the local file is read first, which also copies a value found only in
        // SettingsManager into the local file.
        long lastRequestTime = getLastRequestTime(context, true);
        // Example: with 1,000,000 stored and a current time of 8,200,000 the gap is exactly
        // 7,200,000, so a fetch starts. A stored 0 gives a gap equal to the current epoch time, so
        // the first run always fetches. Math.abs also allows a fetch when the clock has moved back
        // more than two hours.
        if (Math.abs(System.currentTimeMillis() - lastRequestTime) >= REQUEST_INTERNAL_TIME) {
            fetchServerConfig(context);
        }
    }

    /**
     * Returns 0 when no request is recorded. With isFromXmlCache the local file is read first and
     * SettingsManager is only a fallback. A non-zero fallback value is copied into the local file so
     * later calls find it there. Without the flag, only SettingsManager is read.
     */
    private long getLastRequestTime(Context context, boolean isFromXmlCache) {
        long time = 0;
        if (isFromXmlCache) {
            SharedPreferences preferences = getPreferences(context);
            time = preferences.getLong("app_server_configuration_request_time", 0);
            // A zero here means the local file holds no request time, so SettingsManager is
            // consulted next.
            if (time == 0) {
                time = SettingsManager
                        .getSettingInstance(context)
                        .getLong("app_server_configuration_request_time", 0);
                if (time != 0) {
                    preferences.edit()
                            .putLong("app_server_configuration_request_time", time)
                            .apply();
                }
            }
        } else {
            // This branch never touches the local file, so it returns whatever SettingsManager
            // last stored, even when the two stores differ.
            time = SettingsManager
                    .getSettingInstance(context)
                    .getLong("app_server_configuration_request_time", 0);
        }
        return time;
    }

    /**
     * Forces the next tryRefreshServerConfig to fetch. Clearing the flag lets a new request start
     * even while an earlier response is still pending, and the stored 0 makes the time gap exceed
     * the window.
     */
    public void resetServerConfig(Context context) {
        // Without this, a fetch that never returned would keep fetchServerConfig returning early.
        fetching = false;
        saveRequestTime(context, 0);
    }

    /**
     * Writes the same value to both stores, so either read path in getLastRequestTime returns it.
     */
    private void saveRequestTime(Context context, long currentTime) {
        getPreferences(context).edit()
                .putLong("app_server_configuration_request_time", currentTime)
                .apply();
        SettingsManager
                .getSettingInstance(context)
                .setLong("app_server_configuration_request_time", currentTime);
    }

    /**
     * Set while a request or its result processing is running, and fetchServerConfig returns early
     * while it is set. It is cleared after the response task ends, whether it succeeds or throws.
     * It is also cleared when the response is null and when building the request fails or throws.
     */
    boolean fetching = false;

    // Requests the server configuration and stores every controller section it returns.
    @SuppressWarnings({
            "unchecked", "rawtypes"
    })
    private void fetchServerConfig(final Context context) {
        // A request or its response processing is already in progress, so this call does nothing
        // and sends no second request.
        if (fetching)
            return;
        // Set before any work starts. Every exit path below clears it again: a failed parameter
        // build, a thrown exception, a null result, or the end of the response task.
        fetching = true;

        // Carries the two form fields, data and sig, that the request posts.
        Map<String, String> params = new HashMap<>();
        // Filled first by makeBasicParamJson and then extended with the channel fields; its text
        // is both the payload and the signed input.
        JSONObject jsonObject = new JSONObject();

        HttpClient client = new HttpClient(context);

        try {
            // When the basic parameters cannot be built, no request is sent and the flag is
            // cleared in the else branch.
            if (ApiParamUtils.makeBasicParamJson(context, jsonObject)) {
                String ch = AppTracker.getCh();
                String subCh = AppTracker.getSubCh();

                // ch and sub_ch come from AppTracker and are added after the basic fields, so they
                // are part of both the data field and the signed text.
                jsonObject.put("ch", ch);
                jsonObject.put("sub_ch", subCh);

                // The data field carries the JSON text itself.
                params.put("data", jsonObject.toString());
                // The signature is the MD5 of the same JSON text with a fixed suffix appended.
                // Because data and sig come from the same unmodified object, the signature matches
                // the payload as sent.
                params.put("sig", AppRunningUtils.MD5Encode(jsonObject.toString() + "_YOUR_SIGNATURE_SALT"));

                String url = "https://config.example/return.php";
                // Asks for the response parsed as a JSONObject. The callback receives that object,
                // or null when no JSON object was obtained.
                client.ajax(url, params, JSONObject.class,
                        new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(final String url,
                                                 final JSONObject result, AjaxStatus response) {
                                // Only a non-null result is processed. A null result clears the
                                // flag right away, leaves the request time untouched, and so lets
                                // the next tryRefreshServerConfig try again.
                                if (result != null) {
                                    // Bound to the main looper, so the reload calls posted below
                                    // run on the main thread whatever thread runs the TaskRunner
                                    // task.
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    // Parsing, decrypting and storing happen inside this Runnable.
                                    // The flag is cleared only at its end, so a new fetch cannot
                                    // overlap the save phase.
                                    TaskRunner.run(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                // A missing status object or code throws, and the
                                                // catch below skips every save. The request time is
                                                // then not updated and the next refresh retries.
                                                JSONObject status = result.getJSONObject("status");
                                                int code = status.getInt("code");

                                                // Defaults to 0 when absent. It goes to
                                                // InstallTimeTracker before the code is checked, so
                                                // a non-zero code still updates it.
                                                long millisecond = JsonUtils.getLong(status, "millisecond", 0);
                                                InstallTimeTracker.updateTime(context, millisecond);
                                                // The sections are stored only for code 0 with a
                                                // live application object. In any other case nothing
                                                // is saved and the old request time stays, so the
                                                // window check lets the next call fetch again.
                                                if (code == 0 && ApplicationEx.getInstance() != null) {
                                                    // The data field arrives encrypted. It is decrypted
                                                    // to JSON text and parsed, and a decrypt or parse
                                                    // failure lands in the outer catch.
                                                    String decodedData = CryptoUtil.decrypt(result.getString("data"));
                                                    JSONObject data = new JSONObject(decodedData);
                                                    // All five controller objects must exist.
                                                    // getJSONObject throws on the first missing one
                                                    // before any saver runs, so a partial payload writes
                                                    // nothing.
                                                    JSONObject popupWindowController = data
                                                            .getJSONObject("popup_window_controller");
                                                    JSONObject deepCleanController = data
                                                            .getJSONObject("save_result_controller");
                                                    JSONObject adsController = data
                                                            .getJSONObject("ads_controller");
                                                    JSONObject splashController = data
                                                            .getJSONObject("splash_controller");
                                                    JSONObject lockController = data
                                                            .getJSONObject("lock_controller");

                                                    // Each saver catches its own exceptions, so a bad
                                                    // section stops only its own remaining writes while
                                                    // the later savers still run. saveMiscConfig
                                                    // receives the whole data object rather than one
                                                    // controller.
                                                    savePopupWindowConfig(context, popupWindowController);
                                                    saveResultPageConfig(context, deepCleanController);
                                                    saveAdsConfig(context, adsController);
                                                    saveMiscConfig(context, data);
                                                    saveLockControllerConfig(context, lockController);
                                                    saveSplashConfig(context, splashController);

                                                    notifyConfigUpdated(context);

                                                    // Posted after every saver has run, so the
                                                    // main-thread reloaders read the newly stored
                                                    // values.
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            SmartLockManager.reloadParams();
                                                            MagicManager.updateParam();
                                                            AdRuleManager.reloadParams();
                                                        }
                                                    });

                                                    // Recorded only after a successful parse and save,
                                                    // so any failure above leaves the old time and the
                                                    // window lets the next call retry.
                                                    saveRequestTime(context, System.currentTimeMillis());
                                                    // Its action is chosen below: update_time with a
                                                    // time extra, or plain update.
                                                    Intent i = new Intent();

                                                    // The class monitor makes reading and setting
                                                    // is_upgrade_aptime_checked one step with respect to
                                                    // the typed getters and setters; the nested
                                                    // getBoolean and setBoolean re-enter the same lock.
                                                    synchronized (ServerConfigManager.class) {
                                                        // Example: the first response with millisecond 5000
                                                        // and the flag still false sends update_time with
                                                        // time 5000. The flag becomes true only when
                                                        // setAdPriorityFirstSynTime returns true; a false
                                                        // return leaves it unset, so the next fetch takes
                                                        // this branch again.
                                                        if (millisecond != 0 && !getBoolean(context, "is_upgrade_aptime_checked", false)) {
                                                            i.setAction("com.fentedex.netmaster.action.aps.update_time");
                                                            i.putExtra("time", millisecond);
                                                            if (ServerConfig.setAdPriorityFirstSynTime(context, millisecond)) {
                                                                setBoolean(context, "is_upgrade_aptime_checked", true);
                                                            }
                                                        } else {
                                                            // Reached when the server sent no time or the
                                                            // first-time sync is already recorded.
                                                            i.setAction("com.fentedex.netmaster.action.aps.update");
                                                        }
                                                    }

                                                    // A failing broadcast is swallowed so the code still
                                                    // reaches the flag reset below.
                                                    try {
                                                        context.sendBroadcast(i);
                                                    } catch (Exception e) {
                                                    }

                                                }
                                            } catch (Exception e) {
                                                // Any failure in parsing or saving ends here. Values
                                                // already written by earlier savers stay, and the
                                                // request time is not updated.
                                                e.printStackTrace();
                                            }
                                            // Cleared on both the success and failure paths of the
                                            // task, which allows the next fetch.
                                            fetching = false;
                                        }
                                    });
                                } else {
                                    // Clears the flag for a null result, since no task was started
                                    // to clear it.
                                    fetching = false;
                                }
                            }
                        });
            } else {
                // The request was never sent, so the flag is cleared here instead of in the
                // callback.
                fetching = false;
            }
        } catch (Exception e) {
            // Covers exceptions thrown while building or sending the request, such as from the
            // JSON puts or the MD5 call.
            e.printStackTrace();
            // Without this reset a throw before the callback would keep every later fetch
            // returning early.
            fetching = false;
        }
    }

    private void notifyConfigUpdated(Context context) {
    }

    /**
     * Copies the popup window section into SettingsManager only. Every key except the last is read
     * with a throwing getter, so the first missing key ends the remaining writes while earlier
     * ones stay stored.
     */
    private void savePopupWindowConfig(Context context, JSONObject jsonObject) {
        // Skips the whole section when no application object exists, since SettingsManager is
        // reached through it here.
        ApplicationEx application = ApplicationEx.getInstance();
        if (application != null) {
            SettingsManager settingManager = application
                    .getSettingManagerInstance(context);

            try {
                // The server sends seconds and the stored value is milliseconds: 90 becomes
                // 90,000.
                settingManager.setLong(
                        "server_popup_window_lock_min_interval",
                        jsonObject.getLong("popup_window_lock_min_interval") * 1000);
                settingManager
                        .setLong(
                                "server_all_popup_window_show_interval",
                                jsonObject.getLong("all_popup_window_show_interval") * 1000);
                settingManager
                        .setLong(
                                "server_same_category_popup_window_show_interval",
                                jsonObject.getLong("same_category_popup_window_show_interval") * 1000);

                // Switch values are stored as the raw integers the server sends; this method does
                // not interpret them.
                settingManager
                        .setInt(
                                "server_network_speed_popup_window_switch",
                                jsonObject.getInt("network_speed_popup_window_switch"));
                settingManager
                        .setInt(
                                "server_network_speed_popup_window_show_times",
                                jsonObject.getInt("network_speed_popup_window_show_times"));
                settingManager
                        .setLong(
                                "server_network_speed_popup_window_show_interval",
                                jsonObject.getLong("network_speed_popup_window_show_interval") * 1000);

                settingManager.setInt(
                        "server_signal_popup_window_switch",
                        jsonObject.getInt("signal_popup_window_switch"));
                settingManager
                        .setInt(
                                "server_signal_popup_window_show_times",
                                jsonObject.getInt("signal_popup_window_show_times"));
                settingManager
                        .setLong(
                                "server_signal_popup_window_show_interval",
                                jsonObject.getLong("signal_popup_window_show_interval") * 1000);

                settingManager
                        .setInt(
                                "server_wifi_check_popup_window_switch",
                                jsonObject.getInt("wifi_check_popup_window_switch"));
                settingManager
                        .setInt(
                                "server_wifi_check_popup_window_show_times",
                                jsonObject.getInt("wifi_check_popup_window_show_times"));
                settingManager
                        .setInt(
                                "server_wifi_check_activity_switch",
                                jsonObject.getInt("wifi_check_activity_switch"));
                settingManager
                        .setInt(
                                "server_wifi_check_activity_show_times",
                                jsonObject.getInt("wifi_check_activity_show_times"));
                // A string setting copied as is; its format is read elsewhere.
                settingManager
                        .setString(
                                "server_popup_window_time_show",
                                jsonObject.getString("popup_window_time_show"));
                settingManager
                        .setLong(
                                "server_network_speed_popup_window_max_show_interval",
                                jsonObject.getLong("network_speed_popup_window_max_show_interval") * 1000);

                settingManager
                        .setLong(
                                "server_signal_popup_window_max_show_interval",
                                jsonObject.getLong("signal_popup_window_max_show_interval") * 1000);
                // Unlike the neighbouring intervals this one is not multiplied by 1000, so it
                // keeps whatever unit the server uses.
                settingManager
                        .setLong(
                                "server_popup_window_screen_on_function_show_max_delay_time",
                                jsonObject.getLong("popup_window_screen_on_function_show_max_delay_time"));
                settingManager
                        .setInt(
                                "server_popup_window_network_speed_protect_switch",
                                jsonObject.getInt("popup_window_network_speed_protect_switch"));
                settingManager
                        .setLong(
                                "server_popup_window_network_speed_protect_show_interval",
                                jsonObject.getLong("popup_window_network_speed_protect_show_interval") * 1000);
                settingManager
                        .setInt(
                                "server_popup_window_network_speed_protect_show_times",
                                jsonObject.getInt("popup_window_network_speed_protect_show_times"));

                settingManager
                        .setInt(
                                "server_popup_window_show_times_add_smart_lock_show_times_switch",
                                jsonObject.getInt("popup_window_show_times_add_smart_lock_show_times_switch"));

                settingManager
                        .setInt(
                                "server_pop_window_first_day_pop_up",
                                jsonObject.getInt("pop_window_first_day_pop_up"));

                settingManager
                        .setInt(
                                "server_enable_popup_window_in_whatsnew",
                                jsonObject.getInt("enable_popup_window_in_whatsnew"));
                // The stored key differs from the JSON key (server_popwindow_fb_cut_day versus
                // popup_window_fb_cut_day), so readers must use the stored name.
                settingManager
                        .setInt(
                                "server_popwindow_fb_cut_day",
                                jsonObject.getInt("popup_window_fb_cut_day"));

                settingManager.setInt("server_show_wifi_connect_window", jsonObject.getInt("show_wifi_connect_window"));
                settingManager.setInt("server_show_data_daily_window", jsonObject.getInt("show_data_daily_window"));
                settingManager.setInt("server_show_wifi_connect_window_limit_hour", jsonObject.getInt("show_wifi_connect_window_limit_hour"));
                settingManager.setInt("server_show_data_daily_window_limit_hour", jsonObject.getInt("show_data_daily_window_limit_hour"));

                // The only optional key in this section: it defaults to -1 when absent, but it is
                // reached only when every earlier required key was present.
                settingManager.setInt("server_popup_window_fo_delay",
                        JsonUtils.getInt(jsonObject, "popup_window_fo_delay", -1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the result page section. The notify limits go to SettingsManager and, through one
     * editor applied at the end, to this class's own preferences file. If an exception comes
     * first, the SettingsManager writes already made remain while the local edits are dropped, so
     * the two stores can differ.
     */
    private void saveResultPageConfig(Context context, JSONObject jsonObject) {
        // As in the other savers, a missing application object skips both stores entirely.
        ApplicationEx application = ApplicationEx.getInstance();
        if (application != null) {
            SettingsManager settingManager = application
                    .getSettingManagerInstance(context);
            try {
                SharedPreferences prefs = getPreferences(context);
                // Builds and applies the local editor under the preferences object's own monitor,
                // which differs from the class-wide lock the typed setters use.
                synchronized (prefs) {
                    SharedPreferences.Editor edit = prefs.edit();
                    // A required key; if it is missing, nothing in this section is stored and the
                    // local edit is never applied.
                    settingManager
                            .setInt("show_new_result_page",
                                    jsonObject.getInt("show_new_result_page"));
                    settingManager
                            .setInt(
                                    "server_enable_back_block",
                                    jsonObject.getInt("enable_back_block"));
                    // Defaults to 1800 seconds, which is stored as 1,800,000 ms in both stores.
                    long notifyLimitTime = JsonUtils.getLong(jsonObject, "notify_limit_time",
                            1800);

                    settingManager
                            .setLong("server_notify_limit_time", notifyLimitTime * 1000);
                    edit.putLong("server_notify_limit_time", notifyLimitTime * 1000);
                    // Defaults to 2 when absent, and the same number is mirrored locally.
                    int notifyLimitMax = JsonUtils.getInt(jsonObject, "notify_limit_max", 2);
                    settingManager
                            .setInt("server_notify_limit_max", notifyLimitMax);
                    edit.putInt("server_notify_limit_max", notifyLimitMax);

                    // A default string is written when the key is absent, so this setting always
                    // holds a value after this point is reached.
                    settingManager.setString("server_hydra_baseaddr",
                            JsonUtils.getString(jsonObject, "hydra_base_url", "https://vpn-api.example"));

                    // Commits both local mirrors together; if the method exits early by an
                    // exception this line is skipped and the local file keeps its old values.
                    edit.apply();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the ad section. Top-level integers are required, while nested groups sit in their own
     * try blocks so a bad group skips only itself. A few values are mirrored into the local file
     * through one editor applied at the end.
     */
    private void saveAdsConfig(Context context, JSONObject jsonObject) {
        ApplicationEx application = ApplicationEx.getInstance();
        if (application != null) {
            SettingsManager settingManager = application
                    .getSettingManagerInstance(context);
            try {
                SharedPreferences prefs = getPreferences(context);
                synchronized (prefs) {
                    SharedPreferences.Editor edit = prefs.edit();
                    // The required keys from here down to enable_lock_mopub_admob_wait and
                    // default_mopub_banner throw when missing, which ends the section and drops
                    // the local edits.
                    settingManager
                            .setInt("server_save_result_interstitial_ads_switch",
                                    jsonObject.getInt("save_result_interstitial_ads_switch"));

                    settingManager
                            .setInt("server_show_result_ad_in_interleaf",
                                    jsonObject.getInt("show_result_ad_in_interleaf"));

                    settingManager
                            .setInt("server_save_result_interstitial_ads_old_switch",
                                    jsonObject.getInt("save_result_interstitial_ads_old_switch"));

                    settingManager
                            .setInt("server_save_result_interstitial_ads_show_start_ratio",
                                    jsonObject.getInt("save_result_interstitial_ads_show_start_ratio"));
                    settingManager
                            .setInt("server_save_result_interstitial_ads_show_end_ratio",
                                    jsonObject.getInt("save_result_interstitial_ads_show_end_ratio"));
                    settingManager.
                            setInt("server_save_result_interstitial_ads_compensation_show_switch",
                                    jsonObject.getInt("save_result_interstitial_ads_compensation_show_switch"));

                    settingManager
                            .setInt("server_ads_new_user_time_interval",
                                    jsonObject.getInt("ads_new_user_time_interval"));
                    settingManager
                            .setInt("server_save_result_new_ads_switch",
                                    jsonObject.getInt("save_result_new_ads_switch"));
                    settingManager
                            .setInt("server_home_page_new_ads_switch",
                                    jsonObject.getInt("home_page_new_ads_switch"));
                    settingManager
                            .setInt("server_interstitial_ads_first_day_switch",
                                    jsonObject.getInt("interstitial_ads_first_day_switch"));
                    settingManager
                            .setInt("server_popwindow_enable_splash_test_ad_manager",
                                    jsonObject.getInt("enable_splash_test_ad_manager"));
                    settingManager
                            .setInt("server_enable_splash_shunt",
                                    jsonObject.getInt("enable_splash_shunt"));


                    settingManager.setInt("preday_enable_exit_ads",
                            jsonObject.getInt("preday_enable_exit_ads"));

                    settingManager.setInt("server_show_vpn_connect_ads", jsonObject.getInt("show_vpn_connect_ads"));

                    settingManager.setInt("server_vpn_connect_ads_delay", jsonObject.getInt("vpn_connect_ads_delay"));

                    settingManager.setInt("server_show_vpn_disconnect_interstitial_ads", jsonObject.getInt("show_vpn_disconnect_interstitial_ads"));

                    settingManager.setInt("server_show_vpn_disconnect_native_ads", jsonObject.getInt("show_vpn_disconnect_native_ads"));

                    settingManager.setInt("server_vpn_disconnect_ads_delay", jsonObject.getInt("vpn_disconnect_ads_delay"));

                    settingManager.setInt("server_vpn_disconnect_native_ads_type", jsonObject.getInt("vpn_disconnect_native_ads_type"));

                    settingManager.setInt("server_blank_mopub_refresh_count",
                            jsonObject.getInt("blank_mopub_refresh_count"));

                    settingManager.setLong("server_blank_mopub_refresh_delay",
                            jsonObject.getLong("blank_mopub_refresh_delay"));
                    settingManager.setLong("server_blank_mopub_refresh_gap",
                            jsonObject.getLong("blank_mopub_refresh_gap"));

                    // When this object is missing, the catch leaves the previously stored value in
                    // place; nothing overwrites it.
                    try {
                        settingManager.setString("server_blank_mopub_refresh_abdicate",
                                jsonObject.getJSONObject("blank_mopub_refresh_abdicate").toString());
                    } catch (Exception blanks) {

                    }

                    settingManager.setInt("server_enable_lock_mopub", jsonObject.getInt("enable_lock_mopub"));

                    settingManager.setLong("server_lock_mopub_admob_wait_time", jsonObject.getLong("lock_mopub_admob_wait_time"));
                    settingManager.setInt("server_lock_mopub_skip_times", jsonObject.getInt("lock_mopub_skip_times"));
                    settingManager.setInt("server_enable_lock_mopub_admob_wait", jsonObject.getInt("enable_lock_mopub_admob_wait"));
                    settingManager.setString("server_default_mopub_banner", jsonObject.getString("default_mopub_banner"));
                    try {
                        // A present object with no keys stores null, clearing the setting, while a
                        // missing object leaves the old value.
                        JSONObject adids = jsonObject.getJSONObject("lock_random_adid");
                        settingManager.setString("server_lock_random_adid", adids.keys().hasNext() ? adids.toString() : null);
                    } catch (Exception e) {
                    }

                    // Each key of random_adid becomes its own setting, such as
                    // server_random_adid_x for key x. Keys absent from this response are not
                    // removed from earlier fetches.
                    try {
                        JSONObject adids = jsonObject.getJSONObject("random_adid");
                        Iterator<String> ids = adids.keys();
                        String adid;
                        String value;
                        while (ids.hasNext()) {
                            adid = ids.next().toString();
                            // Each value must itself be an object; a non-object value throws and
                            // ends the loop, keeping the entries already written.
                            value = adids.getJSONObject(adid).toString();
                            settingManager.setString("server_random_adid_" + adid, value);
                        }
                    } catch (Exception e) {
                    }

                    settingManager.setInt("server_enable_result_cachead", jsonObject.getInt("enable_result_cachead"));
                    settingManager.setInt("server_enable_result_cachead_show_at_first", jsonObject.getInt("enable_result_cachead_show_at_first"));

                    // Each entry is stored under the server_fbl_config_ prefix. getString coerces
                    // non-string values to text, and a missing object skips the group.
                    try {
                        JSONObject set = jsonObject.getJSONObject("config_set_low");
                        Iterator<String> ids = set.keys();
                        String key;
                        String value;
                        while (ids.hasNext()) {
                            key = ids.next().toString();
                            value = set.getString(key);
                            settingManager.setString("server_fbl_config_" + key, value);
                        }
                    } catch (Exception e) {
                    }

                    // From here on most reads carry defaults, such as 1 for the group count and 0
                    // for the ignore count, so absent keys do not end the section.
                    settingManager.setInt("server_blankm_group_count", JsonUtils.getInt(jsonObject, "blankm_group_count", 1));
                    settingManager.setInt("server_blankm_ignore_count", JsonUtils.getInt(jsonObject, "blankm_ignore_count", 0));
                    // Mirrored values are written to both SettingsManager and the local editor so
                    // readers of either store see the same number.
                    int blankm_prelimit = JsonUtils.getInt(jsonObject, "blankm_prelimit", 4);
                    settingManager.setInt("server_blankm_prelimit", blankm_prelimit);
                    edit.putInt("server_blankm_prelimit", blankm_prelimit);

                    int enable_poly = JsonUtils.getInt(jsonObject, "enable_polymode", 0);
                    settingManager.setInt("server_enable_polymode", enable_poly);
                    edit.putInt("server_enable_polymode", enable_poly);

                    int poly_prelimit = JsonUtils.getInt(jsonObject, "poly_prelimit", 6);
                    settingManager.setInt("server_poly_prelimit", poly_prelimit);
                    edit.putInt("server_poly_prelimit", poly_prelimit);

                    int poly_count = JsonUtils.getInt(jsonObject, "poly_count", 0);
                    settingManager.setInt("server_poly_count", poly_count);
                    edit.putInt("server_poly_count", poly_count);

                    settingManager.setInt("server_blankm_poly_refcount", JsonUtils.getInt(jsonObject, "blankm_poly_refcount", 0));
                    // Defaults of 240 and 15 apply when the server omits the poly refresh delay
                    // and gap.
                    settingManager.setInt("server_blankm_poly_refdelay", JsonUtils.getInt(jsonObject, "blankm_poly_refdelay", 240));
                    settingManager.setInt("server_blankm_poly_refgap", JsonUtils.getInt(jsonObject, "blankm_poly_refgap", 15));
                    settingManager.setInt("server_blankm_poly_ignore_count", JsonUtils.getInt(jsonObject, "blankm_poly_ignore_count", 0));
                    settingManager.setInt("server_blankm_poly_group_count", JsonUtils.getInt(jsonObject, "blankm_poly_group_count", 1));
                    try {
                        // Same per-key copy as config_set_low, under the server_interl_config_
                        // prefix.
                        JSONObject set = jsonObject.getJSONObject("inter_config_low");
                        Iterator<String> ids = set.keys();
                        String key;
                        String value;
                        while (ids.hasNext()) {
                            key = ids.next().toString();
                            value = set.getString(key);
                            settingManager.setString("server_interl_config_" + key, value);
                        }
                    } catch (Exception e) {
                    }

                    try {
                        // Same per-key copy under the server_mp_config_ prefix; stale keys from
                        // earlier fetches stay.
                        JSONObject set = jsonObject.getJSONObject("config_mp");
                        Iterator<String> ids = set.keys();
                        String key;
                        String value;
                        while (ids.hasNext()) {
                            key = ids.next().toString();
                            value = set.getString(key);
                            settingManager.setString("server_mp_config_" + key, value);
                        }
                    } catch (Exception e) {
                    }
                    settingManager.setInt("server_splash_inter_pa", JsonUtils.getInt(jsonObject, "splash_inter_pa", 0));
                    settingManager.setInt("server_exit_inter_pa", JsonUtils.getInt(jsonObject, "exit_inter_pa", 0));
                    // The stored names use limit while the JSON keys use prelimit.
                    settingManager.setInt("server_splash_inter_limit", JsonUtils.getInt(jsonObject, "splash_inter_prelimit", 0));
                    settingManager.setInt("server_exit_inter_limit", JsonUtils.getInt(jsonObject, "exit_inter_prelimit", 0));

                    // Long values with defaults of 4500 and 1 when absent.
                    settingManager.setLong("server_homesus_wait_time", JsonUtils.getLong(jsonObject, "homesus_wait_time", 4500));
                    settingManager.setLong("server_homesus_backable", JsonUtils.getLong(jsonObject, "homesus_backable", 1));

                    settingManager.setInt("server_homesus_from_count", JsonUtils.getInt(jsonObject, "homesus_from_count", 0));
                    // Stored under server_homesus_max_count_count although the JSON key is
                    // homesus_max_count; defaults to 5.
                    settingManager.setInt("server_homesus_max_count_count", JsonUtils.getInt(jsonObject, "homesus_max_count", 5));
                    settingManager.setInt("server_homesus_show_gap", JsonUtils.getInt(jsonObject, "homesus_show_gap", 30));

                    settingManager.setInt("server_homesus_mutex_splash", JsonUtils.getInt(jsonObject, "homesus_mutex_splash", 0));
                    settingManager.setInt("server_homesus_mutex_home", JsonUtils.getInt(jsonObject, "homesus_mutex_home", 0));
                    settingManager.setInt("server_homesus_preload", JsonUtils.getInt(jsonObject, "homesus_preload", 0));

                    // Applies the four mirrored values together, and only when no required key
                    // earlier in the method was missing.
                    edit.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the lock controller section. The keys before off_guide_from are required, and the
     * three boost values at the end are mirrored into the local file.
     */
    private void saveLockControllerConfig(Context context, JSONObject jsonObject) {
        ApplicationEx application = ApplicationEx.getInstance();
        if (application != null) {
            SettingsManager settingManager = application
                    .getSettingManagerInstance(context);
            try {
                SharedPreferences prefs = getPreferences(context);
                synchronized (prefs) {
                    SharedPreferences.Editor edit = prefs.edit();
                    // Seconds are converted to milliseconds: 60 becomes 60,000.
                    settingManager.setLong(
                            "lock_controller_flow",
                            jsonObject.getInt("flow") * 1000);
                    settingManager.setInt(
                            "lock_controller_prevent_times",
                            jsonObject.getInt("prevent_times"));
                    settingManager.setLong(
                            "lock_controller_flow_disable",
                            jsonObject.getInt("flow_none") * 1000);
                    settingManager
                            .setInt(
                                    "lock_controller_swtich_screenoff",
                                    jsonObject.getInt("switchscreenoff"));
                    settingManager.setInt(
                            "lock_controller_protectkill",
                            jsonObject.getInt("protectkill"));
                    // The size is multiplied by 1024, so 500 is stored as 512,000.
                    settingManager.setInt(
                            "lock_app_data_size",
                            jsonObject.getInt("lock_app_data_size") * 1024);
                    settingManager.setInt(
                            "smartlock_show_gap",
                            jsonObject.getInt("smartlock_show_gap"));

                    settingManager.setInt(
                            "smartlock_times_day",
                            jsonObject.getInt("smartlock_times_day"));
                    // Time window strings are stored as sent and parsed by their readers.
                    settingManager.setString(
                            "smartlock_time_show",
                            jsonObject.getString("smartlock_time_show"));

                    settingManager.setInt(
                            "smartlock_show_gap_4x",
                            jsonObject.getInt("smartlock_show_gap_4x"));
                    settingManager.setInt(
                            "smartlock_times_day_4x",
                            jsonObject.getInt("smartlock_times_day_4x"));

                    settingManager.setInt(
                            "firewall_show_gap",
                            jsonObject.getInt("firewall_show_gap"));
                    settingManager.setInt(
                            "firewall_times_day",
                            jsonObject.getInt("firewall_times_day"));
                    settingManager.setString(
                            "firewall_time_show",
                            jsonObject.getString("firewall_time_show"));

                    settingManager.setInt(
                            "smartlock_ads_switch",
                            jsonObject.getInt("smartlock_ads_switch"));

                    settingManager
                            .setInt("server_smart_lock_first_day_show",
                                    jsonObject.getInt("smart_lock_first_day_show"));

                    // From here every read has a default, so only the required keys above can end
                    // this section early.
                    settingManager.setInt("server_sl_off_guide_from",
                            JsonUtils.getInt(jsonObject, "off_guide_from", 0));

                    settingManager.setInt("server_enable_sl_function_156",
                            JsonUtils.getInt(jsonObject, "sl_function_156", 0));
                    // Defaults to 0 and is written to both stores.
                    int enable_boost_timesave = JsonUtils.getInt(jsonObject, "enable_boost_timesave", 0);
                    settingManager.setInt("server_enable_boost_timesave", enable_boost_timesave);
                    edit.putInt("server_enable_boost_timesave", enable_boost_timesave);
                    // Defaults to 2, mirrored locally.
                    int boost_timeout = JsonUtils.getInt(jsonObject, "boost_timeout", 2);
                    settingManager.setInt("server_boost_timeout", boost_timeout);
                    edit.putInt("server_boost_timeout", boost_timeout);

                    // Defaults to 5, mirrored locally.
                    int boost_refreshtime = JsonUtils.getInt(jsonObject, "boost_refreshtime", 5);
                    settingManager.setInt("server_boost_refreshtime", boost_refreshtime);
                    edit.putInt("server_boost_refreshtime", boost_refreshtime);

                    // Commits the three boost mirrors; it is skipped if any required key above was
                    // missing.
                    edit.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the splash section into SettingsManager only; nothing is mirrored locally. A missing
     * required key stops the remaining writes, including the defaulted last value.
     */
    private void saveSplashConfig(Context context, JSONObject jsonObject) {
        // No application object means nothing in this section is written.
        ApplicationEx application = ApplicationEx.getInstance();

        if (application != null) {
            SettingsManager settingManager = application
                    .getSettingManagerInstance(context);
            try {
                settingManager.setInt(
                        "splash_ads_switch",
                        jsonObject.getInt("splash_ads_switch"));
                settingManager.setInt(
                        "reused_ads_switch",
                        jsonObject.getInt("reused_ads_switch"));
                settingManager.setInt(
                        "reused_ads_times",
                        jsonObject.getInt("reused_ads_times"));
                settingManager.setInt(
                        "rotate_animation_open",
                        jsonObject.getInt("rotate_animation_open"));
                settingManager.setInt(
                        "from_toolbar_splash_show",
                        jsonObject.getInt("from_toolbar_splash_show"));
                // The server sends a decimal number, which is narrowed to float for storage.
                settingManager.setFloat(
                        "splash_distance_time",
                        (float) jsonObject.getDouble("splash_distance_time"));
                settingManager.setInt(
                        "server_enable_function_repair",
                        jsonObject.getInt("enable_function_repair"));
                // Has a default, but it sits between required keys, so a missing
                // splash_no_ads_limit or later key still stops the writes that follow it.
                settingManager.setInt(
                        "server_splash_ad_style_160",
                        JsonUtils.getInt(jsonObject, "splash_ad_style_160", 1));

                settingManager.setInt("server_splash_no_ads_limit",
                        jsonObject.getInt("splash_no_ads_limit"));
                settingManager.setInt("server_splash_max_load_time", jsonObject.getInt("splash_max_load_time"));
                settingManager.setInt("server_splash_show_min_time", jsonObject.getInt("splash_show_min_time"));
                settingManager.setInt("server_splash_show_skip_time", jsonObject.getInt("splash_show_skip_time"));
                settingManager.setInt("server_splash_normal_showtime", jsonObject.getInt("splash_normal_showtime"));
                settingManager.setInt("server_preday_enable_splash_manual_close", jsonObject.getInt("preday_enable_splash_manual_close"));
                settingManager.setInt("server_splash_manual_close_maxtime", jsonObject.getInt("splash_manual_close_maxtime"));
                settingManager.setInt("server_splash_close_delay_show", jsonObject.getInt("splash_close_delay_show"));
                settingManager.setInt("server_splash_use_80_style", jsonObject.getInt("splash_use_80_style"));
                settingManager.setInt("server_splash_request_max_daily", jsonObject.getInt("splash_request_max_daily"));

                settingManager.setInt("server_splash_enable_fb_ctd",
                        JsonUtils.getInt(jsonObject, "splash_enable_fb_ctd", 0));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the top-level misc values from the whole data object. Nearly every read has a default
     * or its own catch, so this section rarely stops early; several values are mirrored locally.
     */
    private void saveMiscConfig(Context context, JSONObject jsonObject) {
        ApplicationEx application = ApplicationEx.getInstance();

        if (application != null) {
            SettingsManager settingManager = application.getSettingManagerInstance(context);
            try {
                SharedPreferences prefs = getPreferences(context);
                synchronized (prefs) {
                    SharedPreferences.Editor edit = prefs.edit();
                    // Defaults to 0 when the key is absent.
                    settingManager.setInt(
                            "server_mpb_enable_at_ref",
                            JsonUtils.getInt(jsonObject, "mpb_enable_at_ref", 0));

                    try {
                        // Each entry is stored under the server_abr_config_ prefix; a missing
                        // object skips the group.
                        JSONObject set = jsonObject.getJSONObject("config_set_abr");
                        Iterator<String> ids = set.keys();
                        String key;
                        String value;
                        while (ids.hasNext()) {
                            key = ids.next().toString();
                            value = set.getString(key);
                            settingManager.setString("server_abr_config_" + key, value);
                        }
                    } catch (Exception e) {
                    }

                    settingManager.setInt("server_result_adv_inters_enable",
                            JsonUtils.getInt(jsonObject, "enable_result_advance_inters", 0));
                    // Defaults to type 2 when absent.
                    settingManager.setInt("server_result_adv_inters_type",
                            JsonUtils.getInt(jsonObject, "result_advance_inters_type", 2));

                    // The null check covers a missing array. Then the stored value is left as it
                    // was, whereas saveEncryptedArray below writes null for a missing array.
                    JSONArray adLayers = JsonUtils.getJSONArray(jsonObject, "result_advance_adlayer");
                    if (adLayers != null) {
                        try {
                            settingManager.setString("server_result_adv_adlayer",
                                    CryptoUtil.encrypt(adLayers.toString()));
                        } catch (Exception e) {
                        }
                    }

                    JSONArray adLayers2 = JsonUtils.getJSONArray(jsonObject, "result_advance_adlayer2");
                    if (adLayers2 != null) {
                        try {
                            settingManager.setString("server_result_adv_adlayer2",
                                    CryptoUtil.encrypt(adLayers2.toString()));
                        } catch (Exception e) {
                        }
                    }

                    // Defaults to 30 when absent.
                    settingManager.setInt("server_result_adv_adlayer_timeout",
                            JsonUtils.getInt(jsonObject, "result_advance_adlayer_timeout", 30));

                    settingManager.setInt("server_sws_wmmode_enable",
                            JsonUtils.getInt(jsonObject, "sws_wmmode_enable", 0));

                    settingManager.setInt("server_sws_hmblock_pa",
                            JsonUtils.getInt(jsonObject, "sws_hmblock_pa", 0));
                    settingManager.setInt("server_sws_bkblock_pa",
                            JsonUtils.getInt(jsonObject, "sws_bkblock_pa", 0));
                    // This pa value defaults to 100, while its neighbours default to 0.
                    settingManager.setInt("server_sws_bkhm_pa",
                            JsonUtils.getInt(jsonObject, "sws_bkhm_pa", 100));

                    settingManager.setInt("server_sws_distd_eanble",
                            JsonUtils.getInt(jsonObject, "sws_distd_enable", 0));

                    // Defaults to 1, so the top style is on unless the server sends 0.
                    settingManager.setInt("server_sws_tpstyle_eanble",
                            JsonUtils.getInt(jsonObject, "sws_top_style_enable", 1));

                    // Overwrites server_sws_configs every time, with null when the object is
                    // missing, so an omitted object clears the old value.
                    saveEncryptedObject(jsonObject, "sws_neo_config",
                            settingManager, "server_sws_configs");

                    saveEncryptedArray(jsonObject, "sws_inters_set",
                            settingManager, "server_sws_intersids");

                    // Mirrored into the local preferences file as well as SettingsManager.
                    int sws_inters_pre_eanble = JsonUtils.getInt(jsonObject, "sws_inters_pre_enable", 0);
                    settingManager.setInt("server_sws_interspre_enable", sws_inters_pre_eanble);
                    edit.putInt("server_sws_interspre_enable", sws_inters_pre_eanble);

                    int sldenable = JsonUtils.getInt(jsonObject, "sld_enable", 0);
                    settingManager.setInt("server_sld_enable", sldenable);
                    edit.putInt("server_sld_enable", sldenable);
                    // Defaults to 24 when absent, mirrored locally.
                    int sldlimit = JsonUtils.getInt(jsonObject, "sld_limit", 24);
                    settingManager.setInt("server_sld_limit", sldlimit);
                    edit.putInt("server_sld_limit", sldlimit);
                    int sld_blank_enable = JsonUtils.getInt(jsonObject, "sld_blank_enable", 0);
                    settingManager.setInt("server_sld_blank_enable", sld_blank_enable);
                    edit.putInt("server_sld_blank_enable", sld_blank_enable);

                    saveEncryptedObject(jsonObject, "fa_config_rules",
                            settingManager, "server_faconfig_rules");

                    // The three ex values are mirrored locally, with defaults of 0, 30 and 1.
                    int ex_enable = JsonUtils.getInt(jsonObject, "ex_enable", 0);
                    settingManager.setInt("server_ex_enable", ex_enable);
                    edit.putInt("server_ex_enable", ex_enable);
                    int ex_amongp = JsonUtils.getInt(jsonObject, "ex_among_gp", 30);
                    settingManager.setInt("server_ex_amongp", ex_amongp);
                    edit.putInt("server_ex_amongp", ex_amongp);
                    int ex_mod_pa = JsonUtils.getInt(jsonObject, "ex_mode_wm", 1);
                    settingManager.setInt("server_ex_modwm", ex_mod_pa);
                    edit.putInt("server_ex_modwm", ex_mod_pa);

                    saveEncryptedObject(jsonObject, "ex_config",
                            settingManager, "server_ex_configs");

                    settingManager.setInt("server_ex_bkpop_pa",
                            JsonUtils.getInt(jsonObject, "ex_bkpop_pa", 0));
                    settingManager.setInt("server_ex_bkenable",
                            JsonUtils.getInt(jsonObject, "ex_bk_enable", 0));
                    settingManager.setInt("server_ex_hmenable",
                            JsonUtils.getInt(jsonObject, "ex_hm_enable", 0));
                    settingManager.setInt("server_ex_bkpopdl",
                            JsonUtils.getInt(jsonObject, "ex_bkpop_dl", 0));
                    settingManager.setInt("server_ex_bkmagic_enable",
                            JsonUtils.getInt(jsonObject, "ex_bkmagic_enable", 0));
                    // Defaults to 500 when absent.
                    settingManager.setInt("server_ex_clsdl",
                            JsonUtils.getInt(jsonObject, "ex_close_dl", 500));

                    saveEncryptedObject(jsonObject, "rid_normal",
                            settingManager, "server_rid_normal");

                    saveEncryptedObject(jsonObject, "rid_mob",
                            settingManager, "server_rid_mob");

                    settingManager.setInt("open_mode_magic_key",
                            JsonUtils.getInt(jsonObject, "open_mode_magic_key", 0));

                    // Each of these encrypted settings is replaced on every fetch, becoming null
                    // when the source key is gone.
                    saveEncryptedObject(jsonObject, "magic_configs",
                            settingManager, "magic_configs");

                    saveEncryptedObject(jsonObject, "magic_bnr_configs",
                            settingManager, "magic_bnr_configs");

                    saveEncryptedObject(jsonObject, "cyc_configs",
                            settingManager, "cyc_configs");

                    saveEncryptedObject(jsonObject, "cyc_natinters_config",
                            settingManager, "cyc_natinters_configs");

                    // The arrays follow the same replace-or-null rule through saveEncryptedArray.
                    saveEncryptedArray(jsonObject, "cyc_posi_list",
                            settingManager, "cyc_poslist");
                    saveEncryptedArray(jsonObject, "cyc_rev_list",
                            settingManager, "cyc_revlist");
                    saveEncryptedArray(jsonObject, "cyc_rev_suffixs",
                            settingManager, "cyc_suffixs");

                    // These three are stored in SettingsManager only, under the same names as the
                    // JSON keys.
                    int ex_gp = JsonUtils.getInt(jsonObject, "ex_pop_gp", 5);
                    settingManager.setInt("ex_pop_gp", ex_gp);
                    int spfun_limit = JsonUtils.getInt(jsonObject, "spfun_limit", 0);
                    settingManager.setInt("spfun_limit", spfun_limit);
                    int b_foreground_rs = JsonUtils.getInt(jsonObject, "b_foreground_rs", 0);
                    settingManager.setInt("b_foreground_rs", b_foreground_rs);

                    int enable_result_skip = JsonUtils.getInt(jsonObject, "enable_result_skip", 0);
                    settingManager.setInt("server_enable_result_skip", enable_result_skip);
                    // A null default means an absent key stores null and replaces any earlier
                    // string.
                    settingManager.setString("server_prvlk",
                            JsonUtils.getString(jsonObject, "prvlk", null));
                    settingManager.setString("server_toulk",
                            JsonUtils.getString(jsonObject, "toulk", null));

                    int smart_lock_tt_switch = JsonUtils.getInt(jsonObject, "lk_tt_switch", 0);
                    settingManager.setInt("server_lktt_switch", smart_lock_tt_switch);

                    // Applies every local mirror of this section in one batch.
                    edit.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Stores the encrypted object, or null when it is missing, empty or cannot be encrypted.
    private static void saveEncryptedObject(JSONObject src, String srckey,
                                            SettingsManager setmanager, String setkey) {
        String valtoset = null;
        try {
            JSONObject tmp = src.getJSONObject(srckey);
            if (tmp != null) {
                String json = tmp.toString();
                if (!TextUtils.isEmpty(json)) {
                    valtoset = CryptoUtil.encrypt(json);
                }
            }
        } catch (Exception e) {
        }
        // Always writes, so the target key never keeps a value from an earlier fetch.
        setmanager.setString(setkey, valtoset);
    }

    // Stores the encrypted array, or null when it is missing, empty or cannot be encrypted.
    private static void saveEncryptedArray(JSONObject src, String srckey,
                                           SettingsManager setmanager, String setkey) {
        String valtoset = null;
        try {
            JSONArray tmp = src.getJSONArray(srckey);
            if (tmp != null) {
                String json = tmp.toString();
                if (!TextUtils.isEmpty(json)) {
                    valtoset = CryptoUtil.encrypt(json);
                }
            }
        } catch (Exception e) {
        }
        // Same unconditional write as the object variant.
        setmanager.setString(setkey, valtoset);
    }

    /**
     * Remembers the last package version seen. On the first run or after a version change it
     * stores the new version and clears the current-version install time in InstallTimeTracker.
     */
    public void checkVersionChanged(Context context) {
        int lastcv = getInt(context, "KEY_LAST_CV", 0);
        int currentcv = ApiParamUtils.pkgVersion(context);

        // Example: stored 41 and current 42 stores 42 and clears the time; stored 42 and current
        // 42 does nothing.
        if (lastcv == 0 || lastcv != currentcv) {
            setInt(context, "KEY_LAST_CV", currentcv);
            InstallTimeTracker.clearCurrentVersionInstallTime(context);
        }
    }

    /**
     * Turns real-time protection on once, when enough time has passed since the current version's
     * install. KEY_HAS_DOWN_FO makes it one-shot.
     */
    public void checkPopupWindowForceOn(Context context) {
        if (getBoolean(context, "KEY_HAS_DOWN_FO", false)) {
            return;
        }

        // Without a recorded install time for this version there is nothing to measure, so the
        // check waits for a later call.
        long cvstime = InstallTimeTracker.getCurrentVersionInstallTime(context);
        if (cvstime == 0) {
            return;
        }

        long uptime = InstallTimeTracker.getLastUpdateTime(context, true);
        // Requires the last update time to be at least one day (86,400,000 ms) after the
        // current-version install time; before that nothing is stored and a later call checks
        // again.
        if ((uptime - cvstime) >= 86400000L) {
            int time_allow = ServerConfig.getPopupWindowForceOnDelayDay(context);
            // A negative delay from the server turns the forced switch-on off.
            if (time_allow < 0) {
                return;
            }
            // The allowed days are converted to milliseconds: 3 days becomes 259,200,000.
            // Protection is switched on only once the tracker reports that this limit has been
            // passed.
            if (!InstallTimeTracker.isInLimit(context, time_allow * 86400000L, true)) {
                ServerConfig.setRealTimeProtectState(context, true);
                // Set only after protection is switched on, so every later call returns at the
                // first check.
                setBoolean(context, "KEY_HAS_DOWN_FO", true);
            }
        }
    }
}
