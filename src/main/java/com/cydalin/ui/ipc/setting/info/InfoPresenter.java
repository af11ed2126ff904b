package com.cydalin.ui.ipc.setting.info;

import app.base.BasePresenter2;

/**
 * User actions on the camera info page, called from the fragment's click listener.
 */
public interface InfoPresenter extends BasePresenter2<InfoView> {

    void onLogClick();

    void onPositionClick();

    void onNameClick();
}
