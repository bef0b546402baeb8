package com.fentedex.netmaster.eventbus.message;

/**
 * Posted by the remote service on every repeating alarm and connectivity change.
 */
public class EventRepeatingTask {
}
