package com.fentedex.netmaster.eventbus.message;

/**
 * The firewall VPN stopped on an error; the push manager offers to restart it.
 */
public class EventFirewallVpnException {
}
