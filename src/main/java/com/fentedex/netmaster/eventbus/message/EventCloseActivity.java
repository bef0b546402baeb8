package com.fentedex.netmaster.eventbus.message;

/**
 * Closes the news screens that subscribe to it. No payload.
 */
public class EventCloseActivity {
}
