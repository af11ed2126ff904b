package com.cydalin.ui.doorlock.privilege.edit.v4;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.base.BaseView;

/**
 * Screen contract of DoorlockPrivilegeEditActivity. DLockPrivilegeEditPresenter fills the rows
 * and picks the button state; PrivilegeEditPresenter drives it only through the loading and toast
 * calls.
 */
public interface PrivilegeEditView extends BaseView {
    void showInfo(DLockAdapterInfo info);

    void setLoadingFlag(boolean isLoading);

    void showId(String uid);

    void showNickname(String nickname);

    void showBindInfo(String bindinfo);

    void showAvatar(String imgUrl);

    void setRemoteChecked(boolean checked);

    void setBackLockingChecked(Boolean backLock);

    /**
     * No binding and no invite: enable/disable and delete.
     */
    void showValidState(boolean isInvalid);

    /**
     * Invite to a registered member.
     */
    void onInviteResult(boolean isCreate, boolean isInvalid);

    /**
     * Bound member: enable/disable and delete, or nothing without a lock id.
     */
    void onEnableResult(boolean isCreate, boolean isInvalid);

    /**
     * Invite to a phone number without an account.
     */
    void onSaveResult(boolean isEdit, boolean isInvalid);

    /**
     * A privilege just added: only the finish button, disabled while isExpired.
     */
    void showPendingState(boolean isExpired);

    /**
     * Asks before the privilege is deleted.
     */
    void showSaveConfirmDialog();

    void onSaveSuccess();

    void finishView();

    // The toast and loading calls of the presenters, on BaseView's own members.
    default void showToast(String msg) {
        showMessage(msg);
    }

    default void showToastRes(int resId) {
        showMessage(resId);
    }

    default void hideLoading() {
        dismissLoading();
    }
}
