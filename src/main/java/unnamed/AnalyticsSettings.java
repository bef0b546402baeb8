/*
 * Persists one boolean flag, analytics_launched, in a PrefsStore named settings.
 * setAnalyticsLaunched writes true through edit and save, and hasAnalyticsLaunched reads it,
 * giving false until it has been set.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

class AnalyticsSettings {

    private final PrefsStore prefs;

    public static AnalyticsSettings build(final Context context) {
        final PrefsStore prefs = new ContextPrefsStore(context, "settings");
        return new AnalyticsSettings(prefs);
    }

    /**
     * Package-visible so a different PrefsStore can be passed in place of the context-backed one
     * that build creates.
     */
    AnalyticsSettings(final PrefsStore prefs) {
        this.prefs = prefs;
    }

    @SuppressLint("CommitPrefEdits")
    public void setAnalyticsLaunched() {
        prefs.save(prefs.edit().putBoolean("analytics_launched", true));
    }

    @SuppressLint("CommitPrefEdits")
    public boolean hasAnalyticsLaunched() {
        return prefs.get().getBoolean("analytics_launched", false);
    }
}
