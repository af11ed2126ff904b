/*
 * Thin layer over the inherited doorLock object that gives the presenter four card operations,
 * each forwarding straight to one doorLock call and reporting through the given ResultCallback.
 */
package com.cydalin.ui.doorlock.privilege.method.card;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.ui.base.DoorLockModel;

/**
 * 门锁添加M卡M型
 */
public class DoorlockSetMcCardModel extends DoorLockModel {

    public DoorlockSetMcCardModel(Intent intent) {
        super(intent);
    }

    /**
     * 删除卡片
     */
    public void deleteCard(int lockId, ResultCallback<String> callback) {
        // The presenter passes the stored lock id for legacy protocol locks and -1 for all others.
        doorLock.deleteUser(lockId, callback);
    }

    /**
     * 请求卡片编号
     */
    public void requestCardId(ResultCallback<Integer> callback) {
        doorLock.startCardEnrollment(1, callback);
    }

    /**
     * 加载卡片信息
     */
    public void loadCardInfo(ResultCallback<JsonPayload2> callback) {
        doorLock.queryStatus(callback);
    }

    /**
     * 发送门锁命令
     */
    public void sendLockCommand(DoorLockCmdType cmdType, int lockId, ResultCallback<JsonPayload2> callback) {
        doorLock.sendTypedCommandByIndex(cmdType, lockId, callback);
    }
}
