package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * MIUI keeps its own switch for windows drawn over other apps; these find the ROM, read the switch
 * and open its page.
 */
public class MiuiUtils {

    /**
     * True when the ro.miui.ui.version.name property is set.
     */
    public static boolean isMiui() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            String version = (String) get.invoke(null, "ro.miui.ui.version.name", "");
            return version != null && version.length() > 0;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The same app-ops check as other ROMs: op 24, system alert window.
     */
    public static boolean isMiuiPopupAllowed(Context context) {
        return PermissionUtils.checkOp(context);
    }

    /**
     * MIUI's permission editor for this app; the app's details page where that is missing.
     */
    public static void openAppPremissionActivity(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(details);
            } catch (Exception ignored) {
            }
        }
    }
}
