package com.cydalin.ui.device.activity;

/**
 * Steps of setting a door lock password: old password, new password, new password again, each
 * with a finished state that waits for the next button.
 */
enum PwdStep {
    setOldpwd,
    finishOldpwd,
    setNewpwd,
    finishNewpwd,
    setAgainpwd,
    finishAgainpwd
}
