/*
 * Declares what a firmware upgrade screen must provide: visibility, status text for an integer
 * upgrade status, download progress, and button, dialog and progress-bar state.
 */
package com.cydalin.ui.device.manage;

/**
 * 更新升级
 */
public interface UpgradeView {
    /**
     * 设置是否显示更新组件
     */
    void setVisible(boolean visible);

    /**
     * 设置当前状态
     */
    void setStatusText(int upgradeStatus);

    /**
     * 设置进度条状态
     */
    void updateDownloadProgress(int persent);

    /**
     * 升级完成结束状态，修改按钮状态
     */
    void onUpgradeFinished();

    /**
     * 设置按钮状态
     */
    void setButtonsState(boolean leftEnable, boolean rightEnable);

    /**
     * 显示升级Dialog
     */
    void showUpgradeDialog();

    /**
     * 隐藏升级Dialog
     */
    void hideUpgradeDialog();

    /**
     * 设置升级进度条是否显示
     */
    void setProgressVisible(boolean visible);

    /**
     * Toggles the install action; setDownloadEnabled below toggles the download action separately.
     */
    void setInstallEnabled(boolean enable);

    void setDownloadEnabled(boolean enable);
}
