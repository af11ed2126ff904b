/*
 * Upgrade screen presenter, with pause and resume hooks for listener registration.
 */
package com.cydalin.ui.ipc.setting.upgrade;

import app.base.MvpPresenter;

public interface UpgradePresenter extends MvpPresenter<UpgradeView> {

    // 暂停监听
    void onPause();

    // 恢复监听
    void onResume();
}
