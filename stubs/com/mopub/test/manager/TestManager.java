// Stand-in for the MoPub test manager, which would fetch per-placement test ad unit ids from the
// info and param servers. Nothing is fetched here, so no placement has a test id.
package com.mopub.test.manager;

import android.content.Context;

public final class TestManager {
    private static TestManager instance;

    private TestManager() {
    }

    public static synchronized TestManager getInstance(Context context) {
        if (instance == null) {
            instance = new TestManager();
        }
        return instance;
    }

    public void init() {
    }

    public void updateData(int cid, String channel, String subChannel, String infoUrl, String paramUrl) {
    }

    public String getMopubId(String placement) {
        return null;
    }
}
