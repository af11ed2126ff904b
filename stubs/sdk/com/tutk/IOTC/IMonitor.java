/*
 * Stand-in for the camera P2P SDK (com.tutk.IOTC, native, not served by any registry). No device
 * is reachable through it: connecting reports a failed session to the listeners, and nothing
 * pretends that a camera answered.
 */
package com.tutk.IOTC;

/** A view that shows the frames of one channel of a camera. */
public interface IMonitor {
    void attachCamera(Camera camera, int avChannel);

    void deattachCamera();

    void enableDither(boolean dither);
}
