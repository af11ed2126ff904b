package com.cydalin.ui.device.activity;

/**
 * Reboot progress of the CBox detail screen.
 */
enum BootState {
    booting,
    bootSuccess,
    bootFailed
}
