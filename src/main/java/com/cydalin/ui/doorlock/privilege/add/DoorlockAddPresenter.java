/*
 * Presenter contract for the add screen, typed to DoorlockAddView.
 */
package com.cydalin.ui.doorlock.privilege.add;

import com.cydalin.ui.base.DoorLockPresenterContract;

public interface DoorlockAddPresenter extends DoorLockPresenterContract<DoorlockAddView> {
}
