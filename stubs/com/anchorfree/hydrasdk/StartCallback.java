// Stand-in for the VPN SDK's start callback: told when the VPN is connected or could not be.
package com.anchorfree.hydrasdk;

import com.anchorfree.hydrasdk.exceptions.HydraException;

public interface StartCallback {
    StartCallback DEFAULT = new StartCallback() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onError(HydraException e) {
        }
    };

    void onStarted();

    void onError(HydraException e);
}
