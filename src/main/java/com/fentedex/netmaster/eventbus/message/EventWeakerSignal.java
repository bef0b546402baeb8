package com.fentedex.netmaster.eventbus.message;

/**
 * The Wi-Fi just connected with a weak signal. No payload.
 */
public class EventWeakerSignal {
}
