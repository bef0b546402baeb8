// Stand-in for the VPN SDK's wrapper that carries an exception to a remote caller.
package com.anchorfree.hydrasdk.vpnservice;

import com.anchorfree.hydrasdk.exceptions.HydraException;

public final class ExceptionContainer {
    private final HydraException exception;

    public ExceptionContainer(HydraException exception) {
        this.exception = exception;
    }
}
