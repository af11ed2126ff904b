/*
 * Model for the duress-password screen: requestSetPassword passes the password and the reply
 * callback straight to the door lock's queryInfoByString, and the presenter reads the result code
 * from that callback.
 */
package com.cydalin.ui.doorlock.setting.threatpwd;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.ui.base.DoorLockModel;

public class DoorLockThreatPwdModel extends DoorLockModel {

    public DoorLockThreatPwdModel(Intent intent) {
        super(intent);
    }

    /**
     * 设置胁迫密码
     */
    public void requestSetPassword(String password, ResultCallback<JsonPayload2> callback) {
        doorLock.queryInfoByString(password, callback);
    }
}
