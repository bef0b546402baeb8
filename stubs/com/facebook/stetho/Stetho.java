// Stand-in for the Stetho debugging bridge: nothing is opened for a desktop debugger.
package com.facebook.stetho;

import android.content.Context;

public final class Stetho {
    private Stetho() {
    }

    public static void initializeWithDefaults(Context context) {
    }
}
