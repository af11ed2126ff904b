package com.cydalin.ui.device.adapter;

/**
 * The buttons of a door lock user row.
 */
public enum DoorlockUserAction {
    go2SetPwd,
    go2EditUser,
    go2DeletUser
}
