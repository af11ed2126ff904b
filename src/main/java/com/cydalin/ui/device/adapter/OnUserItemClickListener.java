package com.cydalin.ui.device.adapter;

import com.cydalin.business.device.door.bean.DlockUserInfo;

/**
 * Told when a door lock user row itself is tapped.
 */
public interface OnUserItemClickListener {

    void onUserItemClick(DlockUserInfo userInfo, int position);
}
