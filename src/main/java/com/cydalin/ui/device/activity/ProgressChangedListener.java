package com.cydalin.ui.device.activity;

import com.cydalin.common.util.Logger;
import com.cydalin.ui.device.view.ProgressView;

/**
 * Progress bar listener of the curtain screen. The bar shows the open percentage; the device
 * takes a close percentage, so a release at 70 sends 30.
 */
class ProgressChangedListener implements ProgressView.OnProgressChangedListener {
    final CurtainActivity activity;

    ProgressChangedListener(CurtainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged2(int progress) {
        Logger.info("CurtainActivity", "progress:" + progress);
    }

    @Override
    public void onTrackingStopped(int progress) {
        activity.sendOpenPercent(100 - progress);
    }
}
