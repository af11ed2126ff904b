package com.cydalin.ui.doorlock.privilege.method;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.base.BaseView;

/**
 * 授权5种开锁方式:UI的load与刷新
 */
public interface DoorLockOpenMethodView extends BaseView {
    void setSwitchEnabled(boolean ifenabled);

    /**
     * Messages from the delete presenter go through showMessage(int) and showMessage(String) from BaseView,
     * not through showPasswordState or showCardState.
     */
    void showPasswordState(String state);

    void showCardState(String state);

    void showAdapterInfo(DLockAdapterInfo adapterInfo);

    /**
     * 选择了某项开锁方式，去添加或者编辑
     */
    void showMethodChoices(String[] method_string, DoorLockOpenMethodContract.Method doorlockmethod);

    /**
     * 显示完成提示
     */
    void showMethodResult(DoorLockOpenMethodContract.Method doorlockmethod, String contid);

    void hideLoading();
}
