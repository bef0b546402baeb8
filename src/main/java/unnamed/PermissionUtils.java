/*
 * Checks and requests special Android access: usage stats, notification listeners and the overlay
 * app op. The show methods open the matching system settings screen with startActivityForResult
 * and fixed request codes. The check methods read AppOpsManager, directly or through its hidden
 * checkOp via reflection, the secure enabled_notification_listeners setting, or package flags.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

public class PermissionUtils {
    /**
     * Request codes passed to startActivityForResult, so the caller's onActivityResult can tell
     * the two settings screens apart.
     */
    private static final int REQ_USAGE_STATS_SETTINGS = 4436;
    private static final int REQ_NOTIFICATION_LISTENERS = 4437;
    public static boolean showUsageAccessSettings(final Activity from) {
        try {
            // Below API 21 no screen is opened and false is returned; a failure to start the
            // activity is printed and also returns false.
            if (android.os.Build.VERSION.SDK_INT < 21) {
                return false;
            }
            final Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            from.startActivityForResult(intent, REQ_USAGE_STATS_SETTINGS);
            return true;
        } catch (final Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Passes false as isCheckPkgUsageStats, so devices without usage access (pre-21 or no settings
     * screen) report granted.
     */
    @SuppressLint("NewApi")
    public static boolean isUsageStatsPermissionGranted(Context context){
        return isUsageStatsPermissionGranted(context, false);
    }

    public static boolean isUsageStatsPermissionGranted(Context context, boolean isCheckPkgUsageStats){
        boolean isGranted = false;
        // Without usage access the answer is !isCheckPkgUsageStats: true for the default caller,
        // false when a strict check was asked for.
        if(Build.VERSION.SDK_INT < 21)
            return !isCheckPkgUsageStats;

        if(Build.VERSION.SDK_INT >= 21){
            if(!hasUsageAccessSetting (context))
                return !isCheckPkgUsageStats;
        }

        try {
            final PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);

            // Only MODE_ALLOWED counts; any other mode, or any Throwable while resolving the
            // package or the app op, leaves false.
            isGranted = (mode == AppOpsManager.MODE_ALLOWED);

        } catch(Throwable t){
        }

        return isGranted;
    }

    public static boolean hasUsageAccessSetting(Context ctx) {
        // Starts true, so if the resolver query throws, the device is assumed to have the usage
        // access screen.
        boolean isBiggix = true;
        try {
            final PackageManager pm = ctx.getPackageManager();
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            isBiggix = list.size() > 0;
        } catch (Exception e) {
        }
        return isBiggix;
    }

    public static boolean isNotificationPermissionEnable(Context context) {
        final String myPkge = context.getPackageName();
        final String enabledStrings = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(enabledStrings)) {
            // The setting holds flattened component names separated by colons; a match on package
            // name alone is enough, whatever the listener class.
            final String[] listeners = enabledStrings.split(":");
            for (int i = 0; i < listeners.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(listeners[i]);
                if (cn != null && TextUtils.equals(myPkge, cn.getPackageName())) {
                    return true;
                } 
            }
        } 
        return false;
    }

    public static boolean showNotificationAccessSettings(final Activity from) {
        try {
            final Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            from.startActivityForResult(intent, REQ_NOTIFICATION_LISTENERS);
            return true;
        } catch (final Exception ex) {
        	ex.printStackTrace();
            return false;
        }
    }

	/**
	 * 检测悬浮窗是否可用
	 * 
	 */
	public static boolean checkOp(Context context) {
		// True only when checkOpValue returns 0, the value of AppOpsManager.MODE_ALLOWED; an
		// exception from it, such as an empty running-task list, gives false.
		boolean result = false;
		try {
			int op = checkOpValue(context);
			if (op == 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	private static int checkOpValue(Context context) {
		int value = -1;
		// On KitKat and later the hidden checkOp(int, int, String) is called reflectively with op
		// 24 and the calling uid; any failure leaves -1, so checkOp reports false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				Object localObject = context.getSystemService(Context.APP_OPS_SERVICE);
				Class<?> mClass = localObject.getClass();
				Method checkOpNoThrowMethod = mClass.getMethod("checkOp", Integer.TYPE, Integer.TYPE,
						String.class);
				int OP_SYSTEM_ALERT_WINDOW = 24;
				value = (Integer) checkOpNoThrowMethod.invoke(localObject, OP_SYSTEM_ALERT_WINDOW,
						Binder.getCallingUid(), context.getPackageName());
			} catch (Throwable e) {
			}

		} else {
			String pkgName = ((ActivityManager.RunningTaskInfo) ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0)).topActivity
					.getPackageName();

			// When the top task belongs to this fixed package name, -1 is returned without
			// checking flags.
			if ("com.fentedex.ezlocker".equalsIgnoreCase(pkgName)) {
				return value;
			}

			try {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), 0);
				// Otherwise the result is 0 only when the application flags have bit 0x8000000
				// clear.
				if ((appInfo != null) && ((appInfo.flags & 0x8000000) == 0)) {
					value = 0;
				}
			} catch (Throwable t) {
			}
		}

		return value;
	}

	public static boolean checkIsHuaweiRom() {
		// Case-sensitive substring match on Build.MANUFACTURER, so a lowercase manufacturer string
		// does not match.
		return Build.MANUFACTURER.contains("HUAWEI");
	}

	/**
	 * 检测华为悬浮窗是否可用。
	 */
	public static boolean checkHuaWeiFloatWindowPermission(Context context) {
		// check op
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return isOpAllowed(context, 24);
		} else {
			// Below KitKat, true is returned without any check.
			return true;
		}

	}

	/**
	 * Looks up checkOp(int, int, String) declared on AppOpsManager itself and returns true only
	 * for MODE_ALLOWED; any other mode, a reflection failure or an SDK below KitKat returns false.
	 */
	@TargetApi(19)
	private static boolean isOpAllowed(Context context, int op) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			Method m;
			try {
				m = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
				int result = (Integer) m.invoke(appOps, op, Binder.getCallingUid(), context.getPackageName());
				if (result == AppOpsManager.MODE_ALLOWED) {
					return true;
				}
			} catch (Exception e) {
				return false;
			}

		}
		return false;
	}
}
