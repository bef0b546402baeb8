package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The gray list: packages left out of the firewall's automatic additions, kept in the remote
 * service's preferences. initDatabase loads it, with the name of the mobile operator, on a
 * background thread; until then isMbInited is false and the operator is "".
 */
public class GrayListManager {
    private static final String PREFS = "gray_list";
    private static final String KEY_PACKAGES = "packages";

    private static GrayListManager instance;

    private final Context context;
    private final Set<String> packages = new HashSet<String>();
    private volatile boolean inited;
    private String operator = "";

    private GrayListManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GrayListManager getInstance(Context context) {
        if (instance == null) {
            instance = new GrayListManager(context);
        }
        return instance;
    }

    public void initDatabase() {
        Set<String> stored = prefs().getStringSet(KEY_PACKAGES, null);
        synchronized (packages) {
            packages.clear();
            if (stored != null) {
                packages.addAll(stored);
            }
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
        if (TextUtils.isEmpty(name) && telephonyManager != null) {
            name = telephonyManager.getSimOperatorName();
        }
        operator = name == null ? "" : name;
        inited = true;
    }

    public boolean isMbInited() {
        return inited;
    }

    public String getOperator() {
        return operator;
    }

    public boolean grayListHaveThisPkg(String packageName) {
        if (!inited) {
            initDatabase();
        }
        synchronized (packages) {
            return packages.contains(packageName);
        }
    }

    public void deleteGrayListItem(String packageName) {
        if (!inited) {
            initDatabase();
        }
        synchronized (packages) {
            if (packages.remove(packageName)) {
                prefs().edit().putStringSet(KEY_PACKAGES, new HashSet<String>(packages)).apply();
            }
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
