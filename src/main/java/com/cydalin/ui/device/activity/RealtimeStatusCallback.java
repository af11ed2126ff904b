package com.cydalin.ui.device.activity;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Logger;

/**
 * Answer to a real-time status request of the curtain: the screen is refreshed from the status
 * the device now holds.
 */
class RealtimeStatusCallback implements ResultCallback<Object> {
    final CurtainActivity activity;

    RealtimeStatusCallback(CurtainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResultCallback(int status, Object data) {
        Logger.info("CurtainActivity", "requestStatus:status=" + status);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.unregisterListeners();
            }
        });
    }
}
