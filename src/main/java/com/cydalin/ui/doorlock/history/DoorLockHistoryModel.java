/*
 * Turns history and adapter queries for the intent's door lock into DoorLockApi calls. When no
 * DoorLock is available, it reports -1 with a null result straight to the callback.
 */
package com.cydalin.ui.doorlock.history;

import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.door.api.DoorLockApi;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecord;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecordReq;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.ui.base.DoorLockModel;

import java.util.ArrayList;

public class DoorLockHistoryModel
        extends DoorLockModel {
    public DoorLockHistoryModel(Intent intent) {
        super(intent);
    }

    public void queryRecords(ArrayList<Integer> spUserIds, String pointTime, String rangeEndTime,
                             boolean latest, ResultCallback<ArrayList<DoorlockRecord>> resultCallback) {
        if (null == doorLock) {
            resultCallback.onResultCallback(-1, null);
            return;
        }
        DoorlockRecordReq req = new DoorlockRecordReq();
        req.user_token = UserSettings.getUserToken();
        req.device_id = doorLock.id;
        // latest selects "new", otherwise "old", relative to the time sent below.
        req.compare = latest ? "new" : "old";

        // A non-empty range end sends pointTime and rangeEndTime as a time slot; otherwise
        // pointTime alone goes as time_point, and it can be null on a first load.
        if (!TextUtils.isEmpty(rangeEndTime)) {
            req.start_time_slot = pointTime;
            req.end_time_slot = rangeEndTime;
        } else {
            req.time_point = pointTime;
        }

        req.sp_user_id = spUserIds;
        DoorLockApi.getInstance().queryRecords(null, req, resultCallback);
    }

    public String getDeviceName() {
        return doorLock == null ? null : doorLock.name;
    }

    /**
     * The presenter builds its privilege map from this result, keyed by each adapter's lock_id.
     */
    public void queryLockAdapters(final ResultCallback<ArrayList<DLockAdapterInfo>> resultCallback) {
        if (null == doorLock) {
            resultCallback.onResultCallback(-1, null);
            return;
        }
        DoorLockApi.getInstance().queryAdapters(null, doorLock.id, resultCallback);
    }

}
