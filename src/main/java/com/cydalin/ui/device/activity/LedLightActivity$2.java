package com.cydalin.ui.device.activity;

import com.cydalin.common.util.Logger;

/**
 * Brightness is sent only when the drag ends, not on every progress step.
 */
class LedLightActivity$2
        implements android.widget.SeekBar.OnSeekBarChangeListener {

    final LedLightActivity activity;

    LedLightActivity$2(LedLightActivity ledLightActivity) {
        activity = ledLightActivity;
    }

    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    //开始拖动
    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
    }

    //停止拖动
    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
        // Nothing is sent while the light is off. Mode 2 sets white brightness, modes 1 and 3 set
        // color brightness, and other modes send nothing.
        if (activity.statusPayload != null
                && activity.statusPayload.status != 0) {
            // Called before the mode check, so the controller is notified even when nothing is
            // sent.
            activity.lightController.onUserAction();
            Logger.d("led", "progress = " + seekBar.getProgress());
            if (activity.statusPayload.mode == 2) {
                // 调整白光亮度
                activity.lightDevice.setWhiteBrightness(seekBar.getProgress(), 500, activity.resultCallback);
            } else if (activity.statusPayload.mode == 1
                    || activity.statusPayload.mode == 3) {
                // 根据亮度调整状态
                activity.lightDevice.setColorBrightness(seekBar.getProgress(), 500, activity.resultCallback);

            }
        }
    }
}
