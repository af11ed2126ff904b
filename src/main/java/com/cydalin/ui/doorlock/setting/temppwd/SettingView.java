/*
 * Screen callbacks the temporary-password presenter uses to show counts, dialogs and status.
 */
package com.cydalin.ui.doorlock.setting.temppwd;

import com.cydalin.ui.base.BaseView;

/**
 * setStatusText receives -1 when BLE is down and passwords exist, 1 or 2 for sync success or
 * failure, and 3 or 4 for clear success or failure.
 */
public interface SettingView extends BaseView {

    /**
     * 设置门锁密码剩余个数
     */
    void showRemaining(int content, boolean hasContent);

    /**
     * 展示弹框提示
     */
    void showPrompt(boolean prompt, String number);

    /**
     * 确认弹框
     */
    void showConfirmDialog();

    /**
     * 展示倒计时
     */
    void showCountdown(int content);

    /**
     * 隐藏提示框
     */
    void hideLoading();

    /**
     * 刷新视图
     */
    void refreshView();

    /**
     * 提示弹框
     */
    void showAlertDialog();

    /**
     * 设置状态
     */
    void setStatusText(int thread);
}
