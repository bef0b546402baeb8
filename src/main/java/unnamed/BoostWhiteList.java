package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Packages the app leaves alone. whiteList: processes that boosts, the process list and the
 * firewall never stop (the system's core and this app); packages: entries kept out of the
 * per-app traffic lists; ignoredApps and boostIgnoredApps: apps real-time protection does not
 * track or offer to boost.
 */
public class BoostWhiteList {

    public static final Set<String> whiteList = new HashSet<String>(Arrays.asList(
            "android",
            "system",
            "com.android.systemui",
            "com.android.phone",
            "com.android.settings",
            "com.android.launcher",
            "com.android.launcher3",
            "com.google.android.apps.nexuslauncher",
            "com.android.inputmethod.latin",
            "com.google.android.inputmethod.latin",
            "com.android.providers.telephony",
            "com.android.server.telecom",
            "com.fentedex.netmaster"));

    public static final Set<String> packages = new HashSet<String>(Arrays.asList(
            "android",
            "system",
            "com.android.systemui",
            "com.android.phone",
            "com.android.providers.downloads",
            "com.android.providers.telephony",
            "com.fentedex.netmaster"));

    public static final Set<String> ignoredApps = new HashSet<String>(whiteList);

    public static final Set<String> boostIgnoredApps = new HashSet<String>(Arrays.asList(
            "com.android.vending",
            "com.google.android.gms",
            "com.google.android.gsf"));

    /**
     * Google's own apps and services, which pushes about heavy traffic leave out.
     */
    public static boolean isGooglePackage(String packageName) {
        return packageName != null && (packageName.startsWith("com.google.")
                || packageName.equals("com.android.vending"));
    }

    /**
     * True when boosts must skip the package (BoostAppManager collects only the packages for
     * which this is false).
     */
    public static boolean isPackageBoostable(String packageName) {
        return packageName == null || whiteList.contains(packageName)
                || boostIgnoredApps.contains(packageName);
    }

    /**
     * True for packages the firewall must never block or recommend blocking.
     */
    public static boolean isPackageInFirewall(String packageName) {
        return packageName == null || whiteList.contains(packageName) || isGooglePackage(packageName);
    }
}
