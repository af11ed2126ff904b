/*
 * Forwards each lock query, with its sender and callback unchanged, to the DoorlockManager
 * singleton, so results arrive only through that callback; the class holds no state of its own.
 */
package com.cydalin.spotmau.dev.door.api;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecord;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecordReq;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;

import java.util.ArrayList;

/**
 * Cloud queries of a door lock used by the lock screens: unlock records and the privilege users.
 */
public class DoorLockApi {

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * lazily under the JVM's class initialization locking.
     */
    private static class SingletonHolder {
        private static final DoorLockApi instance = new DoorLockApi();
    }

    public static DoorLockApi getInstance() {
        return SingletonHolder.instance;
    }

    private DoorLockApi() {
    }

    public void queryRecords(Object sender, DoorlockRecordReq req, ResultCallback<ArrayList<DoorlockRecord>> callback) {
        DoorlockManager.getInstance().getRecords(sender, req, callback);
    }

    public void queryAdapters(String sender, String deviceId, ResultCallback<ArrayList<DLockAdapterInfo>> callback) {
        DoorlockManager.getInstance().loadUsers(sender, deviceId, callback);
    }
}
