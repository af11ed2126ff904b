/*
 * Routes title bar clicks for the delay editor: the left image button closes it without saving,
 * and the right text button stores the wheel's chosen delay through saveDelay before closing.
 */
package com.cydalin.ui.onekey.activity;

import android.view.View;

import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

class DelayTitlebarClickListener implements TitlebarClickListener {

    final OnekeyDelayEditActivity activity;

    DelayTitlebarClickListener(OnekeyDelayEditActivity onekeyDelayEditActivity) {
        this.activity = onekeyDelayEditActivity;
    }

    @Override
    public void onButtonClick(TitlebarButton titlebarButton, View view) {
        switch (titlebarButton) {
            case LeftimgBtn:
                activity.finish();
                break;
            case RighttvBtn:
                activity.saveDelay();
                activity.finish();
                break;
        }
    }
}
