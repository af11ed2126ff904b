package com.cydalin.ui.device.activity;

import com.cydalin.spotmau.dev.curtain.Curtain.CurtainType;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Logger;
import com.cydalin.common.view.ToastUtil;
import android.widget.Toast;
import com.cydalin.spotmau.R;

/**
 * Result of the one-time curtain initialisation: the curtain type the device reports. Left-open
 * drives the right progress bar, the other types the left one, so the type is applied once that
 * bar has been laid out.
 */
class DeviceReadyCallback implements ResultCallback<CurtainType> {
    final CurtainActivity activity;

    DeviceReadyCallback(CurtainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResultCallback(int status, final CurtainType curtainType) {
        Logger.info("CurtainActivity", "initialize:status=" + status + " type=" + curtainType);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (curtainType == null) {
                    ToastUtil.showToast(activity, R.string.curtain_init_timeout, Toast.LENGTH_SHORT);
                } else if (curtainType == CurtainType.LeftOpen) {
                    activity.applyTypeWhenLaidOutRight(curtainType);
                } else {
                    activity.applyTypeWhenLaidOutLeft(curtainType);
                }
            }
        });
    }
}
