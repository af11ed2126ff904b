package com.cydalin.ui.doorlock.userlist;

import android.content.Intent;

import com.cydalin.ui.base.DoorLockPresenterContract;

/**
 * Positions are indexes into the displayed list, and row 0 is the admin.
 */
public interface DoorLockUserListPresenter extends DoorLockPresenterContract<DoorLockUserListView> {

    /**
     * 刷新用户列表
     */
    void refreshUsers();

    /**
     * 打开用户密码设置页面
     *
     * @param selectedPosition 用户序号
     * @param requestType      请求码
     */
    void openSetPwd(int selectedPosition, int requestType);

    /**
     * Applies a 3103 result. "doorlock_from_type" 0 adds a user and 1 removes one.
     */
    void handleIntent(Intent intent);

    /**
     * 确认删除用户
     *
     * @param selectedPosition 删除的用户序号
     * @param requestCode   密码校验的请求码
     */
    void confirmDeleteUser(int selectedPosition, int requestCode);

    void editUser(int selectedPosition, int requestCode);

    void addUser(int requestCode);

    /**
     * A value of -1 clears the current user.
     */
    void setCurrentUser(int position);

}
