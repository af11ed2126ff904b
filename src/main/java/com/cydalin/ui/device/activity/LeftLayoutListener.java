/*
 * One-shot global-layout listener. After the curtain screen's left progress bar first lays out, it
 * detaches itself and applies the stored curtain type.
 */
package com.cydalin.ui.device.activity;

import android.view.ViewTreeObserver;

import com.cydalin.spotmau.dev.curtain.Curtain.CurtainType;

class LeftLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CurtainType curtainType;
    final CurtainActivity activity;

    LeftLayoutListener(CurtainActivity activity, CurtainType curtainType) {
        this.activity = activity;
        this.curtainType = curtainType;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // Removed before anything else so later layout passes do not apply the type again. The
        // deprecated method name is also available on older API levels.
        activity.leftProgress.getViewTreeObserver()
                .removeGlobalOnLayoutListener(this);
        activity.showCurtainType(curtainType);
    }
}
