/*
 * Presenter contract for the privilege bind list. Each Integer named oldBindId receives the
 * adapter's selected row position, and it may be null.
 */
package com.cydalin.ui.doorlock.privilege.bind.v4;

import com.cydalin.ui.base.DoorLockPresenterContract;

public interface DoorlockPrivilegeBindPresenter extends DoorLockPresenterContract<DoorlockPrivilegeBindView>{

    void bindUser(Integer oldBindId);

    void selectMember(Integer oldBindId, int position);

    void onItemSelected(Integer oldBindId, int position);

    void onRefresh();

    void confirmSelection(Integer oldBindId);
}
