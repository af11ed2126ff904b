package com.cydalin.business.center.manager;

/**
 * Watches the channel states of a switcher device.
 */
public class SwitchMonitor {
}
