package com.cydalin.ui.ipc.setting.g;

import app.base.BasePresenter2;

/**
 * Actions forwarded by the video settings screen. refresh redraws from the device's cached state
 * without a request.
 */
public interface VideoSettingPresenter extends BasePresenter2<VideoSettingView> {
    void onFlipClick();

    void onFormatClick();

    void refresh();
}
