package com.cydalin.ui.device.activity;

/**
 * The upgrade choice offered by the CBox forced upgrade screen.
 */
enum UpgradeState {
    NONE,
    FORCE,
    LATER,
    NOMARL
}
