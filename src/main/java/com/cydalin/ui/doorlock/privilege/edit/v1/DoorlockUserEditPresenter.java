/*
 * Declares what the edit screen asks of its presenter. The launch methods take the request codes
 * that the activity later matches in onActivityResult, and the on and set methods record the
 * user's edits, which hasChanges reports when the user leaves.
 */
package com.cydalin.ui.doorlock.privilege.edit.v1;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.base.DoorLockPresenterContract;

/**
 * 门锁用户编辑界面的 Presenter 接口
 */
public interface DoorlockUserEditPresenter extends DoorLockPresenterContract<DoorlockUserEditView> {
    void onBindFinished();

    long getStartMillis();

    void unbindUser();

    void launchForResult(int requestCode);

    void onTimeRangeSelected(long startMillis, long endMillis);

    void onNicknameSaved();

    void loadUser();

    void launchUnbindPage(int requestCode);

    void setBackLockingEnabled(boolean isOn);

    void launchNicknameEdit(int requestCode);

    long getEndMillis();

    void saveUser();

    void launchBindingPage(int requestCode);

    boolean hasChanges();

    /**
     * Receives 0, 1 or 2 from the two switches of the edit screen.
     */
    void setPrivilegeType(int priType);

    DLockAdapterInfo getAdapterInfo();

    void onMethodChanged();

    void deleteUser();
}
