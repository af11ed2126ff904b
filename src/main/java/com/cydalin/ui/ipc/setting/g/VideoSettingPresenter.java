/*
 * Actions the video settings page forwards to its presenter: two row clicks and a redraw.
 */
package com.cydalin.ui.ipc.setting.g;

import app.base.MvpPresenter;

public interface VideoSettingPresenter extends MvpPresenter<VideoSettingView> {
    void onFlipClick();

    void onFormatClick();

    void refresh();
}
