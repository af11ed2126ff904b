/*
 * Routes title bar clicks for the camera action screen: the left image button closes it, and the
 * right text button calls saveInstructions, which decides on its own whether to finish, so an
 * unset video length keeps the screen open.
 */
package com.cydalin.ui.onekey.activity;

import android.view.View;

import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

class ExecuteTitlebarClickListener
        implements TitlebarClickListener {

    final OnekeyAddIPCExecuteActivity activity;

    ExecuteTitlebarClickListener(OnekeyAddIPCExecuteActivity onekeyAddIPCExecuteActivity) {
        this.activity = onekeyAddIPCExecuteActivity;
    }

    @Override
    public void onButtonClick(TitlebarButton paramTitlebarButton, View paramView) {
        if (paramTitlebarButton == TitlebarButton.LeftimgBtn) {
            activity.finish();
        } else if (paramTitlebarButton == TitlebarButton.RighttvBtn) {
            activity.saveInstructions();
        }
    }
}
