/*
 * Tracks a new user's actions in the global settings preferences. startRecord stamps a start time
 * on its first call, and its later calls go to tryUploadRecord. pendAction appends action codes
 * only while the isNewUserRecorded flag is not set.
 */
package unnamed;

import android.content.SharedPreferences;

import com.fentedex.netmaster.ApplicationEx;

public class NewUserRecorder {
    public static boolean isRecorded(SharedPreferences sp) {
        return sp.getBoolean("isNewUserRecorded", false);
    }

    public static void pendAction(ApplicationEx app, int action) {
        if(app == null)
            return;

        SharedPreferences sp = app.getGlobalSettingPreference();

        if(isRecorded(sp)) {
            return;
        }

        String actions = sp.getString("newUserActions", null);
        // Appends to a comma-separated list, so an existing "3" plus action 5 becomes "3,5"; each
        // accepted action also moves newUserEndTime to now.
        actions = (actions == null) ? String.valueOf(action) : (actions + "," + action);
        sp.edit().putString("newUserActions", actions).apply();
        sp.edit().putLong("newUserEndTime", System.currentTimeMillis()).apply();
    }

    public static void startRecord(ApplicationEx app) {
        SharedPreferences sp = app.getGlobalSettingPreference();
        long startTime = sp.getLong("newUserStartTime", 0);

        // A stored 0 means recording has not started.
        if(startTime == 0) {
            sp.edit().putLong("newUserStartTime", System.currentTimeMillis()).apply();
        } else {
            tryUploadRecord(app, "startRecord");
        }
    }

    public static boolean tryUploadRecord(ApplicationEx app, String from) {


        return false;
    }
}
