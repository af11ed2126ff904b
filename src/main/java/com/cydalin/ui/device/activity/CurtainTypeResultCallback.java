package com.cydalin.ui.device.activity;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Logger;
import com.cydalin.common.view.ToastUtil;
import android.widget.Toast;
import com.cydalin.spotmau.R;

/**
 * Result of sending a new curtain type to the device.
 */
class CurtainTypeResultCallback implements ResultCallback<Boolean> {
    final CurtainActivity activity;

    CurtainTypeResultCallback(CurtainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResultCallback(int status, final Boolean success) {
        Logger.info("CurtainActivity", "setCurtainType:status=" + status + " result=" + success);
        if (success == null || !success) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(activity, R.string.control_failure, Toast.LENGTH_SHORT);
                }
            });
        }
    }
}
