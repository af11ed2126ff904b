package com.cydalin.ui.device.view;

/**
 * A curtain view that the curtain screen moves to an open percentage.
 */
public interface CurtainPositionView extends DeviceViewMarker {

    /**
     * Shows the given open percentage at once (a status reading).
     */
    default void setPercent(int percent) {
        updateStatus(percent);
    }

    /**
     * Moves the curtain to the given open percentage (after a command succeeded).
     */
    default void moveToPercent(int percent) {
        updateStatus(percent);
    }

    /**
     * Stops the view when the device goes offline.
     */
    default void stop() {
        setOffline();
    }
}
