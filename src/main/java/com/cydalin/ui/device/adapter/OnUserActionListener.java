package com.cydalin.ui.device.adapter;

import com.cydalin.business.device.door.bean.DlockUserInfo;

/**
 * Told when one of the buttons of a door lock user row is tapped.
 */
public interface OnUserActionListener {

    void onUserActionClick(DoorlockUserAction action, DlockUserInfo userInfo, int position);
}
