/*
 * Presenter contract for the bind list, which reacts to a tapped row position and to
 * pull-to-refresh.
 */
package com.cydalin.ui.doorlock.privilege.bind.v1;

import com.cydalin.ui.base.DoorLockPresenterContract;

/**
 * Presenter : 绑定用户列表
 */
public interface DoorlockUserBindPresenter extends DoorLockPresenterContract<DoorlockUserBindView> {

    void onItemClick(int position);

    void onRefresh();
}
