/*
 * Dialog that dims the screen behind it at 0.6 once shown and removes the dim when detached; each
 * time the dim is set, the window is also centered at 80% of the screen's short side.
 */
package com.cydalin.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import app.ui.ScreenUtil;
import com.cydalin.common.log.SpLogger;

/**
 * Describe: 用于统一Dialog的样式,设置背景变黑
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setDimAmount(float dimAmount) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = dimAmount;
        // Zero turns the dim flag off rather than dimming by nothing.
        if (dimAmount == 0) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        layoutParams.gravity = Gravity.CENTER;
        // For example, a short side of 1080 gives a width of 864 pixels.
        layoutParams.width = (int) (ScreenUtil.screenShortSide * (0.8f));
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setDimAmount(0f);
    }

    @Override
    public void show() {
        try {
            super.show();
            // Applied only after super.show has attached the window; a failed show is just logged.
            setDimAmount(0.6f);
        } catch (Exception e) {
            SpLogger.logError(Log.getStackTraceString(e));
        }
    }
}
