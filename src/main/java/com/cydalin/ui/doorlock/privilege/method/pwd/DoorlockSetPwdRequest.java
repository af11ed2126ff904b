/*
 * Model for the set-password screen. It forwards each call to the doorLock object inherited from
 * DoorLockModel and passes the callback through. Both password operations pass the constant 1
 * first: queryIntegerSettingWithText for a remote add, and sendTypedCommandWithText with the
 * command type and lock id for an add or edit.
 */
package com.cydalin.ui.doorlock.privilege.method.pwd;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.ui.base.DoorLockModel;

public class DoorlockSetPwdRequest extends DoorLockModel {

    public DoorlockSetPwdRequest(Intent intent) {
        super(intent);
    }

    public void checkPwd(String pwd, ResultCallback<String> callback){
        doorLock.verifyCode(pwd, callback);
    }
    
    public void addPwd(String pwd, ResultCallback<Integer> callback) {
        doorLock.queryIntegerSettingWithText(1, pwd, callback);
    }

    public void sendPwdCmd(DoorLockCmdType cmdType, String pwd, int id, ResultCallback<JsonPayload2> callback) {
        doorLock.sendTypedCommandWithText(cmdType, 1, pwd, id, callback);

    }
    /**
     * Served by the door lock's queryStatus; the presenter reads the returned payload's pid as the
     * new lock id.
     */
    public void addPrivilege(ResultCallback<JsonPayload2> callback) {
        doorLock.queryStatus(callback);
    }
}
