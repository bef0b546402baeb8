// Stand-in for the VPN SDK's completion callback.
package com.anchorfree.hydrasdk;

import com.anchorfree.hydrasdk.exceptions.HydraError;

public interface CompletionCallback {
    CompletionCallback EMPTY = new CompletionCallback() {
        @Override
        public void complete() {
        }

        @Override
        public void error(HydraError error) {
        }
    };

    void complete();

    void error(HydraError error);
}
