/*
 * Declares the display calls a presenter makes to fill the edit screen and to end it. The two
 * default methods adapt the presenter's toast and loading calls to BaseView's showMessage and
 * dismissLoading, so implementers need nothing more for them.
 */
package com.cydalin.ui.doorlock.privilege.edit.v1;

import android.content.Intent;

import com.cydalin.ui.base.BaseView;

/**
 * 门锁用户编辑界面接口
 */
public interface DoorlockUserEditView extends BaseView {
    void showBindOptions();

    void showOnlyMode();

    void finishWithResult(Intent intent);

    void showTimeRange(String startDate, String endDate);

    void showNickname(String nickname);

    void showBindStatus(String bindStatus);

    void showNoneMode();

    void setBackLocking(boolean isOn);

    void setDeleteVisible(boolean visible);

    void showUserId(String userId);

    // The toast and loading calls of the presenters, on BaseView's own members.
    default void showToast(int resId) {
        showMessage(resId);
    }

    default void hideLoading() {
        dismissLoading();
    }
}
