package com.cydalin.ui.ipc.setting.upgrade;

import app.base.BasePresenter2;

/**
 * Pausing drops the listeners, and resuming re-adds them and reloads.
 */
public interface UpgradePresenter extends BasePresenter2<UpgradeView> {

    // 暂停监听
    void onPause();

    // 恢复监听
    void onResume();
}
