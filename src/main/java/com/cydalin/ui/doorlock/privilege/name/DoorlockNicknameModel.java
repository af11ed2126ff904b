/*
 * Data layer for the nickname screen: updateNickname forwards the device id, user id and new
 * nickname to the shared DoorlockManager, with null as the first argument, and passes the callback
 * through unchanged.
 */
package com.cydalin.ui.doorlock.privilege.name;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.ui.base.DoorLockModel;

public class DoorlockNicknameModel extends DoorLockModel {

    public DoorlockNicknameModel(Intent intent) {
        super(intent);
    }

    public void updateNickname(String deviceId, int uid, String nickname,
                               ResultCallback<String> callback) {

        DoorlockManager.getInstance().addUnlockMethod(null,
                deviceId,
                uid,
                nickname,
                callback);
    }
}
