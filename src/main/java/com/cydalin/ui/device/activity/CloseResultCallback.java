/*
 * Handles the device's reply to a close-percent command sent by CurtainActivity.sendOpenPercent.
 * On true the curtain view moves to the matching open position; otherwise a control-failure toast
 * is shown.
 */
package com.cydalin.ui.device.activity;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Logger;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;

class CloseResultCallback implements ResultCallback {
    final CurtainActivity activity;
    final int percent;

    CloseResultCallback(CurtainActivity activity, int percent) {
        this.activity = activity;
        this.percent = percent;
    }

    @Override
    public void onResultCallback(int status, Object deviceData) {
        // deviceData is cast to Boolean, and the status code is only logged.
        onCloseResult(status, (Boolean) deviceData);
    }

    public void onCloseResult(int status, Boolean deviceData) {
        Logger.info("CurtainActivity", "close:status=" + status);
        if (deviceData) {
            // percent is the closed share, so a command for 30 percent closed moves the view to 70
            // open.
            activity.setViewPercent(100 - percent);
        } else {
            // 控制失败，提示用户
            ToastUtil.show(activity, R.string.control_failure);
        }
    }
}
