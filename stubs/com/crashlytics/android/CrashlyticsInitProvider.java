// Stand-in for the Crashlytics init provider: nothing starts crash reporting here; only the check
// it asks the app about is kept.
package com.crashlytics.android;

import android.content.Context;

public final class CrashlyticsInitProvider {
    private CrashlyticsInitProvider() {
    }

    public interface a {
        boolean isCrashlyticsEnabled(Context context);
    }
}
