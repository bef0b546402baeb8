/*
 * Creates home-screen shortcuts and checks whether one already exists. On API 26 and later,
 * installShortcut asks ShortcutManager to pin a shortcut and passes a broadcast to
 * ShortcutCallBackReceiver for the result. Below that, it broadcasts the legacy launcher
 * INSTALL_SHORTCUT intent built by getResultIntent. isShortCutExist queries the launcher's
 * favorites provider, whose authority LauncherUtils resolves, for a row with the same title and
 * serialized intent.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.fentedex.netmaster.receiver.ShortcutCallBackReceiver;

public class ShortcutHelper {

    public static boolean isShortCutExist(Context context, String functionName, Intent intent) throws ShortcutException {
        boolean result = false;
        Cursor cursor = null;
        try {
            Uri localUri = getLauncherFavoritesUri(context);
            // Rows match on the title and the intent.toUri(0) string. The intent passed here must
            // therefore be built exactly as the one that was installed, for example through
            // getShortCutIntent.
            cursor = context.getContentResolver().query(localUri, new String[] { "title", "intent" }, "title=?  and intent=?", new String[] { functionName, intent.toUri(0) }, null);
            result = cursor != null && cursor.getCount() > 0;


            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure, such as a missing provider or permission, surfaces as
            // ShortcutException. Callers can then tell "cannot judge" apart from a plain false.
            throw new ShortcutException("Can not judge");
        }

        return result;
    }

    private static boolean isAndroidO() {
        if (Build.VERSION.SDK_INT >= 26) {
            return true;
        } else {
            return false;
        }
    }

    private static Uri getLauncherFavoritesUri(Context context) {
        StringBuilder localStringBuilder = new StringBuilder();
        String str = LauncherUtils.getAuthorityFromPermissionDefault(context);
        // When the default lookup gives null or blank, the authority is taken from the provider
        // guarded by the current launcher's READ_SETTINGS permission.
        if ((str == null) || (str.trim().equals(""))) {
            str = LauncherUtils.getAuthorityFromPermission(context, LauncherUtils.getCurrentLauncherPackageName(context) + ".permission.READ_SETTINGS");
        }

        localStringBuilder.append("content://");
        Uri localUri;
        if (TextUtils.isEmpty(str)) {
            localUri = Uri.parse(localStringBuilder.toString());
        } else {
            localStringBuilder.append(str).append("/").append("favorites?").append("notify=true");
            localUri = Uri.parse(localStringBuilder.toString());
        }

        return localUri;

    }

    public static Intent getShortCutIntent(Context context, String className) {
        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.setClassName(context, className);
        localIntent.setAction("android.intent.action.MAIN");
        localIntent.setFlags(98304);
        return localIntent;

    }

    public static Intent getResultIntent(Context context, Intent intent, int iconId, String name) {
        Intent localIntent1 = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, iconId);
        localIntent1.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconRes);
        localIntent1.putExtra("android.intent.extra.shortcut.INTENT", intent);
        // The "duplicate" extra set to false asks the legacy launcher not to add a second copy of
        // the same shortcut.
        localIntent1.putExtra("duplicate", false);
        localIntent1.putExtra("android.intent.extra.shortcut.NAME", name);
        localIntent1.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        return localIntent1;

    }

    public static void installShortcut(Context context, Intent intent, int iconId, String functionName) {
        if (isAndroidO()) {
            installShortcut_o(context, intent, iconId, functionName);
        } else {
            // Below API 26, the shortcut request is a broadcast, and it gives no result back to
            // this code.
            context.sendBroadcast(getResultIntent(context, intent, iconId, functionName));
        }
    }

    public static void installShortcut_o(Context context, Intent intent, int iconId, String functionName) {
            ShortcutManager mShortcutManager;
            try {
                mShortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
                // When the launcher cannot pin shortcuts, nothing happens and no legacy broadcast
                // is tried.
                if (mShortcutManager.isRequestPinShortcutSupported()) {
                    // ShortcutInfo requires its intent to carry an action, so ACTION_MAIN is set
                    // on the caller's intent object.
                    intent.setAction(Intent.ACTION_MAIN);
                    // Every pin request uses the same id, so a later request refers to the same
                    // shortcut rather than a separate one.
                    ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, "vpnShortcut")
                            .setIcon(Icon.createWithResource(context, iconId))
                            .setShortLabel(functionName)
                            .setIntent(intent)
                            .build();

                    Intent intent2 = new Intent(context, ShortcutCallBackReceiver.class);

                    PendingIntent shortcutCallbackIntent =
                            PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    IntentSender intentSender = shortcutCallbackIntent.getIntentSender();

                    mShortcutManager.requestPinShortcut(shortcutInfo,
                            intentSender);
                }
            } catch (Exception ignore) {

            }
    }


    /**
     * A checked exception thrown only by isShortCutExist. Its constructor is package-private.
     */
    public static class ShortcutException extends Exception {
        ShortcutException(String message) {
            super(message);
        }
    }

}
