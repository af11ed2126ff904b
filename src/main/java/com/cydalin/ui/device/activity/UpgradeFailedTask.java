/*
 * Task posted when status polling reaches its retry limit. It shows the send-upgrade-alert-failed
 * toast on the handler's thread.
 */
package com.cydalin.ui.device.activity;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

class UpgradeFailedTask implements Runnable {
    final CBoxForceUpActivity activity;

    UpgradeFailedTask(CBoxForceUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showToast(ResourceUtils.getString(R.string.send_upgrade_alert_failed));
    }
}
