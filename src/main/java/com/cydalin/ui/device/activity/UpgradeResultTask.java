/*
 * Task that UpgradeCallback posts when the upgrade notice gets a non-zero result, picking the
 * toast by result code. 604 shows the cannot-get-info-from-firmware message, and any other code
 * shows the generic send-upgrade-alert-failed one.
 */
package com.cydalin.ui.device.activity;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ui.device.activity.CBoxForceUpActivity.UpgradeCallback;
import com.cydalin.spotmau.R;

class UpgradeResultTask implements Runnable {
    final int resultCode;
    final UpgradeCallback callback;

    UpgradeResultTask(UpgradeCallback callback, int resultCode) {
        this.callback = callback;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        // Example: resultCode 604 takes this branch, while 500 falls through to the generic toast.
        if (604 == resultCode) {
            callback.activity
                    .showToast(ResourceUtils
                            .getString(R.string.cannot_get_info_from_firmware));
        } else {
            callback.activity.showToast(ResourceUtils
                    .getString(R.string.send_upgrade_alert_failed));
        }

    }
}
