// Stand-in for the VPN SDK's entry point. Sign-in always gives a free user. It opens no tunnel:
// starting the VPN moves the state to connected through VpnController and its listeners.
package com.anchorfree.hydrasdk;

import android.os.Bundle;

import com.anchorfree.hydrasdk.api.AuthMethod;
import com.anchorfree.hydrasdk.api.response.User;
import com.anchorfree.hydrasdk.callbacks.ApiCallback;
import com.anchorfree.hydrasdk.exceptions.HydraError;
import com.anchorfree.hydrasdk.vpnservice.VpnController;
import com.anchorfree.hydrasdk.vpnservice.VpnStateListener;

import java.util.Random;

public final class HydraSdk {
    private static final Random RANDOM = new Random();

    private HydraSdk() {
    }

    /**
     * Every sign-in succeeds with a new free user; its id is a random positive number.
     */
    public static void login(AuthMethod method, ApiCallback<User> callback) {
        callback.success(new User(1 + RANDOM.nextInt(Integer.MAX_VALUE)));
    }

    public static void addVpnListener(VpnStateListener listener) {
        VpnController.instance.addVpnListener(listener);
    }

    public static void removeVpnListener(VpnStateListener listener) {
        VpnController.instance.removeVpnListener(listener);
    }

    public static void startVPN(final StartCallback callback) {
        VpnController.instance.startVPN(new Bundle(), new ResultCallback<Bundle>() {
            @Override
            public void success(Bundle result) {
                callback.onStarted();
            }

            @Override
            public void failure(HydraError error) {
                callback.onError(error);
            }
        });
    }
}
