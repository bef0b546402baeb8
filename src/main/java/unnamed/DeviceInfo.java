/*
 * Static helpers that read device and app details from Android system APIs, /proc/cpuinfo, a
 * DataStore value and manifest meta-data. Every helper except getOSVersion, getDeviceModel and
 * getCpuName takes a Context. getCpuName and getChannel catch their failures and fall back to an
 * empty string and "empty" respectively. pkgVersion falls back to 0.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo {

    public static String getAndroidID(Context context) {
        //android_id
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return androidId;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Only an empty, non-null manufacturer is replaced, first by BRAND and then by "UNKNOWN"
        // if BRAND is empty too.
        if (manufacturer != null && manufacturer.isEmpty()) {
            manufacturer = Build.BRAND;
            if (manufacturer != null && manufacturer.isEmpty()) {
                manufacturer = "UNKNOWN";
            }
        }
        // Drops a leading manufacturer name, matched case-insensitively, so it isn't repeated. If
        // it is followed by a space, underscore or dash, that one separator goes as well. With
        // manufacturer "Maker", model "maker_Z5" gives "MAKER Z5" and "MakerZ5" gives "MAKER Z5",
        // while "Z5" is kept whole as "MAKER Z5".
        String prettyModel = model;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase() + " ") ||
            model.toLowerCase().startsWith(manufacturer.toLowerCase() + "_") ||
            model.toLowerCase().startsWith(manufacturer.toLowerCase() + "-")) {
             prettyModel = model.substring(manufacturer.length() + 1);
        } else if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            prettyModel = model.substring(manufacturer.length());
        }
        return manufacturer.toUpperCase() + " " + prettyModel;
    }

    public static String getCpuName() {
        String line = "";
        String cpuName = "";
        Scanner scanner = null;

        try {
            scanner = new Scanner(new File("/proc/cpuinfo"));
            // Scanning stops at the first line starting with "Hardware" and a tab-colon; if there
            // is none, cpuName stays "".
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                if (line != null && line.startsWith("Hardware\t:")) {
                    line = line.substring(line.indexOf(":") + 1);
                    // The lazy group keeps the shortest prefix ending in a digit followed by a
                    // space, so " Chip 123 rev2" becomes " Chip 123 ". Without such a digit the
                    // whole text after the colon is kept.
                    Matcher matcher = Pattern.compile("(.*?[0-9] ).*?", Pattern.DOTALL).matcher(line);
                    if (matcher.find()) {
                        line = matcher.group(1);
                    }
                    // Strips "Technologies, Inc" with either capitalisation of T and I, collapses
                    // runs of spaces into one, and trims.
                    cpuName = line.replaceAll("[tT]echnologies, [iI]nc", "").replaceAll(" {2,}", " ").trim();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (scanner != null) {
                try {
                    scanner.close();
                } catch (Exception e) {
                    // not important
                }
            }
        }

        return cpuName;
    }

    public static String getChannel(Context context) {

        // A non-empty stored key_channel wins. Manifest meta-data "channel" is read only when the
        // stored value is null or empty. Any exception there, including a missing meta-data
        // bundle, is caught and printed.
        String channel = DataStore.getManager(context).getString("key_channel", null);
        if (TextUtils.isEmpty(channel)) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                channel = appInfo.metaData.getString("channel");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // "empty" is returned as a literal when neither source gives a non-empty value.
        return TextUtils.isEmpty(channel) ? "empty" : channel;
    }

    public static int getClientId(Context context) {
        // Always returns 9; the context is not used.
        return 9;
    }

    public static int pkgVersion(Context context) {
        int versionCode = 0;
        try {
            // versionCode of this app's own package; it stays 0 if the package lookup fails.
            versionCode = context.getPackageManager().
                    getPackageInfo(getPackageName(context), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 当前应用包名
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
