package com.cydalin.ui.doorlock.privilege.edit.v4;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.base.DoorLockPresenterContract;

/**
 * Presenter contract for the privilege edit screen, bound to a PrivilegeEditView through
 * DoorLockPresenterContract.
 */
public interface PrivilegeEditController extends DoorLockPresenterContract<PrivilegeEditView> {
    void setNickname(String nickname);

    void setAvatar(String avatarPath);

    /**
     * Fills every row and button from the privilege.
     */
    void refreshView();

    /**
     * Back to the stored values after a binding changed, then refreshView.
     */
    void showLoading();

    /**
     * Save from the title bar: refused while disabled or without an unlock method.
     */
    void hideLoading();

    /**
     * Flips back locking.
     */
    void refresh();

    void onRemoteLockingToggled();

    /**
     * The copy being edited; the unlock methods screen works on it.
     */
    DLockAdapterInfo getAdapterInfo();

    /**
     * The stored privilege; the time table screen works on it.
     */
    DLockAdapterInfo getCurrentInfo();

    /**
     * The unlock methods changed.
     */
    void onBack();

    /**
     * First button: enable/disable, or invite again.
     */
    void onEnableAction();

    /**
     * Second button: cancel the invite, or ask before deleting.
     */
    void onTempAction();

    /**
     * Third button of a privilege just added: save it.
     */
    void onEditRequested();

    /**
     * Deletes the privilege from the lock.
     */
    void onSave();

    void onConfirmExit();

    void finishWithResult(int type);

    void openNicknameEditor(int requestCode);

    void shareLock(int requestCode);

    void openDetail(int requestCode);
}
