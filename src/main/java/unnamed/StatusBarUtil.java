package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar styles from API 21 on; older systems keep their default bar. A translucent status bar
 * lets the content run up under it, so screens using it leave about 26 dp at the top.
 */
public class StatusBarUtil {

    /**
     * Content under a transparent status bar with light icons.
     */
    public static void translucentStatusBar(Activity activity) {
        translucentStatusBar(activity, true);
    }

    public static void translucentStatusBar(Activity activity, boolean lightIcons) {
        translucentStatusBar(activity, lightIcons, Color.TRANSPARENT);
    }

    /**
     * Content under a status bar painted color. lightIcons false asks for dark icons, for light
     * colors (API 23 on).
     */
    public static void translucentStatusBar(Activity activity, boolean lightIcons, int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!lightIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(color);
    }

    /**
     * Content below a status bar painted color.
     */
    public static void setTranslucentStatusBarColor(Activity activity, int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * True while a VPN tunnel is up, whichever app opened it.
     */
    public static boolean isVpnConnecting(Context context) {
        return NetworkUtils.isVpnUsed();
    }

    /**
     * Keeps text at its designed size whatever font size the system is set to, so fixed layouts
     * do not overflow.
     */
    public static void switchResourcesScale(Resources resources) {
        Configuration config = resources.getConfiguration();
        if (config.fontScale != 1.0f) {
            config.fontScale = 1.0f;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
}
