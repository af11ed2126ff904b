package com.cydalin.ui.ipc.view;

/**
 * Told when the user taps the tip to allow all network types.
 */
public interface NetTypeSwitchListener {
    void switchToAllNetTypes();
}
