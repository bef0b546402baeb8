// Stand-in for the VPN SDK's job: runs doJob, then tells the callback that it completed, or
// hands it the failure as a HydraError.
package com.anchorfree.hydrasdk.utils;

import com.anchorfree.hydrasdk.CompletionCallback;
import com.anchorfree.hydrasdk.exceptions.HydraError;

public abstract class AsyncJob implements Runnable {
    private final CompletionCallback callback;

    public AsyncJob(CompletionCallback callback) {
        this.callback = callback;
    }

    public abstract void doJob() throws Exception;

    @Override
    public void run() {
        try {
            doJob();
        } catch (Exception e) {
            callback.error(HydraError.unexpected(e));
            return;
        }
        callback.complete();
    }
}
