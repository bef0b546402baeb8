/*
 * Builds request payloads for a server API from device and app facts, and resolves the install
 * channel. The two makeBasic methods fill a caller's JSONObject with identity fields and report
 * success as a boolean. postNotifyData uses the first of them, adds notification fields, signs the
 * JSON text with an MD5 digest and posts it through HttpClient. getDeviceModel, getCurrentTimeZone
 * and pkgVersion each supply a single field, and getNewChannel walks a chain of stored settings
 * down to a fallback.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import com.androidquery.callback.AjaxCallback;

public class ApiParamUtils {
    /**
     * Sends nothing when the basic fields fail or any step throws; the exception is swallowed, so
     * the callback is never called in that case.
     */
    public static void postNotifyData(Context context, int actionType, String notifytype, AjaxCallback<JSONObject> callback) {
        String url = "https://notification.example/view/portal/api.php";

        JSONObject object = new JSONObject();
        try {
            if (makeBasicParam4Json(context, object)) {
                TimeZone tz = Calendar.getInstance().getTimeZone();
                object.put("action", "notification_static");
                object.put("action_type", actionType);
                object.put("notification_type", notifytype);
                object.put("client", 9);
                // Sends the zone ID, such as "Europe/Berlin", whereas makeBasicParamJson sends a
                // short display name.
                object.put("timezone", tz.getID());
                NotificationStatistics.putGaid(context, object);
                // The digest covers the exact text later sent as "data" plus a fixed suffix, so
                // every field, including the advertising id put just above, must be in place
                // before this line; a put after it would make "v" disagree with "data".
                String md5 = AppRunningUtils.MD5Encode(object.toString() + "_SALT_PLACEHOLDER");
                HttpClient client = new HttpClient(context);
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", object.toString());
                params.put("v", md5);
                client.ajax(url, params, JSONObject.class, callback);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Version code from the package manager, or 0 if the lookup throws.
     */
    public static int pkgVersion(Context context) {
        int versionCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Fills the identity fields under the keys "android_id", "ch" and "ver", among others. Returns
     * false if a put throws, leaving in the object whatever was already put.
     */
    public static boolean makeBasicParam4Json(Context context, JSONObject object) {
        try {
            String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            object.put("android_id", aid);
            object.put("ch", AppTracker.getCh());
            object.put("pkg_name", context.getPackageName());
            object.put("ver", pkgVersion(context));
            object.put("os_ver", DeviceInfoUtil.getOSVersion());
            object.put("api_level", Build.VERSION.SDK_INT);
            object.put("cid", 9);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Builds "MANUFACTURER model" without repeating the maker's name, e.g. MODEL "Nexus 5" with
     * MANUFACTURER "LGE" gives "LGE Nexus 5".
     */
    public static String getDeviceModel() {
        String fullModel = Build.MODEL;
        String prefManu = Build.MANUFACTURER;
        // An empty manufacturer falls back to the brand, and an empty brand falls back to
        // "UNKNOWN".
        if (prefManu != null && prefManu.isEmpty()) {
            prefManu = Build.BRAND;
            if (prefManu != null && prefManu.isEmpty()) {
                prefManu = "UNKNOWN";
            }
        }

        String suffModel;
        // The comparison ignores case and also drops one separator: "samsung SM-G900" with maker
        // "samsung" gives "SAMSUNG SM-G900". Without a separator, "HTCOne" with maker "HTC" is cut
        // after three characters, giving "HTC One".
        if (fullModel.toLowerCase().startsWith(prefManu.toLowerCase() + " ")
                || fullModel.toLowerCase().startsWith(prefManu.toLowerCase() + "_")
                || fullModel.toLowerCase().startsWith(prefManu.toLowerCase() + "-")) {
            suffModel = fullModel.substring(prefManu.length() + 1);
        } else {
            suffModel = fullModel.toLowerCase().startsWith(prefManu.toLowerCase()) ? fullModel.substring(prefManu.length()) : fullModel;
        }

        return prefManu.toUpperCase() + " " + suffModel;
    }

    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    public static String getCurrentTimeZone() {
        TimeZone tz = getTimeZone();
        // Passing false asks for the standard-time abbreviation, so New York gives "EST" even in
        // summer.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    public static boolean makeBasicParamJson(Context context, JSONObject object) {
        return makeBasicParamJson(context, "get_config", object);
    }

    /**
     * Plays the same role as makeBasicParam4Json with a different key set: "aid" instead of
     * "android_id", the caller's action ("get_config" from the two-argument form), a short
     * time-zone name and the model code, and no channel. Returns false on a failed put, with the
     * object partly filled.
     */
    public static boolean makeBasicParamJson(Context context, String action, JSONObject object) {
        try {
            object.put("action", action);
            String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            object.put("aid", aid);
            object.put("timezone", getCurrentTimeZone());
            object.put("pkg_name", context.getPackageName());
            object.put("cid", 9);
            object.put("os_ver", DeviceInfoUtil.getOSVersion());
            object.put("ver", pkgVersion(context));
            object.put("model_code", getDeviceModel());

            return true;
        } catch (Exception e) {
        }
        return false;
    }
    /**
     * Looks up the channel in this order: "channel", then "from" (from SettingsManager when isPup,
     * else from the app's shared preferences file), then the manifest's "channel" meta-data, then
     * NotificationStatistics.advertisingId. An empty string counts as missing at each step.
     */
    public static String  getNewChannel(Context mContext, boolean isPup) {
        String channel = "";
        if (isPup)
            channel = SettingsManager.getSettingInstance(mContext).getString("channel", null);
        else
            channel = mContext.getSharedPreferences("com.powerwifi_pref", 0).getString("channel", null);

        if (TextUtils.isEmpty(channel)) {
            if (isPup) {
                channel = SettingsManager.getSettingInstance(mContext).getString("from", null);
            }else{
                channel = mContext.getSharedPreferences("com.powerwifi_pref", 0).getString("from", null);
            }
        }
        if (TextUtils.isEmpty(channel)) {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo appInfo = null;
            try {
                appInfo = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                // An app without meta-data has a null metaData, and the resulting exception is
                // caught, so the lookup moves on to the next fallback.
                channel = appInfo.metaData.getString("channel");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(channel)) {
            channel = NotificationStatistics.advertisingId;
        }
        return channel;
    }
    /**
     * Reads the sub-channel from the same store that isPup selects, giving an empty string when it
     * is unset, with no further fallback.
     */
    public static String  getSubChannel(Context mContext, boolean isPup) {
        String channel = "";
        if (isPup)
            channel = SettingsManager.getSettingInstance(mContext).getString("sub_ch", "");
        else
            channel = mContext.getSharedPreferences("com.powerwifi_pref", 0).getString("sub_ch", "");
  
        return channel;
    }
}
