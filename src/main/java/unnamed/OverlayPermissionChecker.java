package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The "draw over other apps" permission that the floating windows need.
 */
public class OverlayPermissionChecker {

    /**
     * From Android 6 the system setting decides; before it, the app op (granted at install on
     * most devices).
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return PermissionUtils.checkOp(context);
    }

    /**
     * Opens the overlay setting of this app, or its app details page where that setting is
     * missing.
     */
    public static void showWindowPermissionSettingPage(Activity activity) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
        }
    }
}
