// Stand-in for the VPN SDK's exception, with the engine's error code.
package com.anchorfree.hydrasdk.exceptions;

public class HydraException extends Exception {
    private final int code;

    protected HydraException(int code, String message) {
        super(message);
        this.code = code;
    }

    public static HydraException vpn(int code, String message) {
        return new HydraException(code, message);
    }

    public int getCode() {
        return code;
    }
}
