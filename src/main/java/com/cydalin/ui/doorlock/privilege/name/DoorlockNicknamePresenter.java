/*
 * Nickname screen presenter contract: the base door-lock contract plus one save action.
 */
package com.cydalin.ui.doorlock.privilege.name;

import com.cydalin.ui.base.DoorLockPresenterContract;

public interface DoorlockNicknamePresenter extends DoorLockPresenterContract<DoorlockNicknameView> {

    void saveNickname(String nickname);
}
