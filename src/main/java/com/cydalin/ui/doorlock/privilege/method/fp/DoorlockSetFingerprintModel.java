/*
 * Forwards fingerprint enrollment, deletion and save requests to the inherited doorLock, handing
 * each result back through the caller's callback.
 */
package com.cydalin.ui.doorlock.privilege.method.fp;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.ui.base.DoorLockModel;

public class DoorlockSetFingerprintModel extends DoorLockModel {

    public DoorlockSetFingerprintModel(Intent intent) {
        super(intent);
    }


    public void queryFingerId(int fpId, ResultCallback<Integer> cb) {
        doorLock.startFingerprintEnrollment(fpId, cb);
    }


    public void deleteFingerprint(int fpId, ResultCallback<String> cb) {
        doorLock.deleteUser(fpId, cb);
    }


    public void saveFingerprint(boolean forAdd, int fpId, int lockId, ResultCallback<JsonPayload2> cb) {

        // ADD when forAdd and EDIT otherwise, but ADDFORRE overrides both whenever the lock
        // already reports a positive fingerprint count.
        DoorLockCmdType type = forAdd ? DoorLockCmdType.ADD : DoorLockCmdType.EDIT;
        if (doorLock.getFingerprintCount() > 0) {
            type = DoorLockCmdType.ADDFORRE;
        }
        doorLock.sendTypedCommand(type, fpId, lockId, cb);
    }

}
