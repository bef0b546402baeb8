// Stand-in for the VPN SDK's error, as reported to callbacks.
package com.anchorfree.hydrasdk.exceptions;

public class HydraError extends HydraException {
    protected HydraError(int code, String message) {
        super(code, message);
    }

    public static HydraError vpn(int code, String message) {
        return new HydraError(code, message);
    }

    public static HydraError unexpected(Throwable cause) {
        HydraError error = new HydraError(0, String.valueOf(cause.getMessage()));
        error.initCause(cause);
        return error;
    }
}
