/*
 * Tells whether an activity is on top by comparing its class name with the top activity of the
 * most recent running task, returning false on missing input or a mismatch; also holds a public
 * list of country codes.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ForegroundChecker {
    public static boolean isForeground(Activity activity) {
        return isTopActivity(activity, activity.getClass().getName());
    }

    private static boolean isTopActivity(Context ctx, String cmdName) {
        // A null context or empty name returns false before the activity service is asked.
        if (ctx == null || TextUtils.isEmpty(cmdName)) return false;

        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        // getRunningTasks(1) returns at most the most recent task, so only its top activity is
        // compared; a null or empty list gives false.
        if (runningTaskInfo != null && runningTaskInfo.size() > 0) {
            ComponentName cn = runningTaskInfo.get(0).topActivity;
            if (cmdName.equals(cn.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filled by an anonymous subclass's instance initializer; being public, static and mutable, it
     * can be changed by any code.
     */
    public static List<String> countryCodes = new ArrayList<String>() {{
        add("");
        add("de");
        add("sg");
        add("jp");
        add("gb");
        add("fr");
        add("us");
        add("nl");
        add("ca");
    }};
}
