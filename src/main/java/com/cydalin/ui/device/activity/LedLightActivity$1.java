package com.cydalin.ui.device.activity;

import com.cydalin.common.ResultCallback;

/**
 * Passes every control result code to the controller; the Boolean value is ignored.
 */
class LedLightActivity$1 implements ResultCallback<Boolean> {

    final LedLightActivity activity;

    LedLightActivity$1(LedLightActivity ledLightActivity) {
        activity = ledLightActivity;
    }

    @Override
    public void onResultCallback(int code, Boolean obj) {
        activity.lightController.onResult(code);
    }
}
