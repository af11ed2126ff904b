/*
 * Thin model layer that forwards a password check to the lock object inherited from DoorLockModel,
 * with the reply code and result string delivered through the given callback.
 */
package com.cydalin.ui.doorlock.setting.checkpwd;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.ui.base.DoorLockModel;

public class ValidateModel extends DoorLockModel {
    public ValidateModel(Intent intent) {
        super(intent);
    }

    /**
     * 发送验证请求
     * @param password      待比对的密码（字符串格式）
     * @param cb            验证结果回调
     */
    public void requestValidate(String password, ResultCallback<String> cb)
    {
        doorLock.verifyCode(password, cb);
    }
}
