/*
 * Task that ProgressCallback posts to the handler when the box reports upgrade state 4. It shows
 * the get-progress-failed toast, reaching the activity through the callback's field.
 */
package com.cydalin.ui.device.activity;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ui.device.activity.CBoxForceUpActivity.ProgressCallback;
import com.cydalin.spotmau.R;

class ProgressFailedTask implements Runnable {
    final ProgressCallback callback;

    ProgressFailedTask(ProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.showToast(ResourceUtils
                .getString(R.string.get_progress_failed_plstry));
    }
}
