package unnamed;

import android.content.Context;

/**
 * Entry point of the app's own analytics, called once per process start. It records that
 * analytics has been launched; reports themselves go out through AppTracker.
 */
public class AnalyticsSdk {

    public static void init(Context context) {
        AnalyticsSettings.build(context).setAnalyticsLaunched();
    }
}
