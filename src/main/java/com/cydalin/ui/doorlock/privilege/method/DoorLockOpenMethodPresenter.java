package com.cydalin.ui.doorlock.privilege.method;

import com.cydalin.ui.base.DoorLockPresenterContract;

/**
 * 授权5种开锁方式:UI的load与刷新
 */
public interface DoorLockOpenMethodPresenter extends DoorLockPresenterContract<DoorLockOpenMethodView> {
    /**
     * 加载界面
     */
    void loadMethodList();

    /**
     * 刷新方式
     */
    void refreshMethodList();

    /**
     * 用户选择了某个方式
     */
    void onMethodSelected(DoorLockOpenMethodContract.Method doorlockmethod);

    /**
     * 编辑
     *
     * @param ringid  ring id
     * @param groupId group id
     */
    void onItemEdited(int ringid, int groupId);

    /**
     * 更新
     */
    void onItemUpdated(int ringid, int groupId);

    /**
     * 删除
     */
    void onItemDeleted(int groupId);

    /**
     * 添加
     */
    void onItemAdded(int groupId);

    /**
     * 检查
     */
    void onItemQueried(int groupId);

    /**
     * 点击
     */
    void onItemOpened(int groupId);

    /**
     * Two fingerprint slots (main and backup) instead of three.
     */
    boolean isDualFingerprint();

    boolean isFingerprintSupported();

    boolean isAdminUser();

    boolean isCardSupported();

    /**
     * 重试
     */
    void onRetryClicked();

    /**
     * 刷新
     */
    void onRefreshClicked();
}
