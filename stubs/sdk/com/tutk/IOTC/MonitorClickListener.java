/*
 * Stand-in for the camera P2P SDK (com.tutk.IOTC, native, not served by any registry). No device
 * is reachable through it: connecting reports a failed session to the listeners, and nothing
 * pretends that a camera answered.
 */
package com.tutk.IOTC;

/** Told when the user taps a Monitor. */
public interface MonitorClickListener {
    void OnClick();
}
