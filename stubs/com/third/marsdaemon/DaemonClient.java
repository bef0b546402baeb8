// Stand-in for the Mars keep-alive daemon: it starts no native watcher processes, so nothing is
// kept alive beyond what Android itself allows.
package com.third.marsdaemon;

import android.content.Context;

public class DaemonClient {
    public DaemonClient(DaemonConfigurations configurations) {
    }

    public void onAttachBaseContext(Context base) {
    }
}
