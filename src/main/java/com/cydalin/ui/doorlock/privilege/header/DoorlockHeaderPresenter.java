/*
 * Contract the header editing screen uses. It can open the user page for a request code, and it
 * supplies the bound user's name, contact text and avatar, the lock adapter info, and the flags
 * that pick the title and which sections are shown.
 */
package com.cydalin.ui.doorlock.privilege.header;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.base.DoorLockPresenterContract;

/**
 * 门锁授权密码编辑
 */
public interface DoorlockHeaderPresenter extends DoorLockPresenterContract<DoorlockHeaderView> {
    /**
     * 打开编辑用户页面
     */
    void openEditPage(int reqCode);

    /**
     * @return 手机号码（邮箱）
     */
    String getBindInfo();

    /**
     * @return 名称
     */
    String getName();

    /**
     * 头像地址
     */
    String getAvatarUrl();

    /**
     * 门锁适配数据
     */
    DLockAdapterInfo getAdapterInfo();

    /**
     * When this is false, the activity opens the edit page with request 1001.
     */
    boolean hasAdapterInfo();

    /**
     * @return 编辑的是否为户主
     */
    boolean isEditUser();

    /**
     * @return 是否显示绑定用户的信息
     */
    boolean isShowInfo();
}
