/*
 * Gives the door lock user screens their network calls: each method passes the fixed tag and,
 * where needed, the id of the door lock held by DoorLockModel, built from the launching intent, to
 * FamilyManager or DoorlockManager, and returns the result only through the given callback.
 */
package com.cydalin.ui.doorlock.user;

import android.content.Intent;

import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.door.bean.BluetoothDlockPriInfo;
import com.cydalin.spotmau.dev.door.bean.DlockUserInfo;
import com.cydalin.spotmau.dev.door.bean.LockPrivilegeItem;
import com.cydalin.spotmau.dev.door.bean.LockPrivilegeRequest;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.base.DoorLockModel;

import java.util.ArrayList;
import java.util.List;

public class DoorlockUserApi extends DoorLockModel {
    private static final String tag = "a";

    public DoorlockUserApi(Intent intent) {
        super(intent);
    }

    public void loadFamilyMembers(ResultCallback<List<FamilyMemberInfo>> resultCallback) {
        // Fetches the members of the home whose id FamilyStorage currently holds.
        AppServices.getFamilyManager().getHomeMembers(tag, FamilyStorage.getFamilyId(), resultCallback);
    }

    public void loadUsers(ResultCallback<ArrayList<DlockUserInfo>> resultCallback) {
        DoorlockManager.getInstance().getLockUserList(tag, doorLock.id, resultCallback);
    }

    public void loadPrivileges(ResultCallback<ArrayList<BluetoothDlockPriInfo>> resultCallback) {
        DoorlockManager.getInstance().getPrivilegeUsers(tag, doorLock.id, resultCallback);
    }

    /**
     * Sends the privilege id through DoorlockManager.setUserAuthType for this lock.
     */
    public void removeUser(int lock_privil_id, ResultCallback<String> resultCallback) {
        DoorlockManager.getInstance().setUserAuthType(tag, doorLock.id, lock_privil_id, resultCallback);
    }

    public void addPrivilege(int lock_privil_id, int user_id, ResultCallback<String> resultCallback) {
        // Wraps one privilege id and user id pair into a single-item request for this lock and
        // sends it through DoorlockManager.getPrivilegePrivilegeAvatar.
        LockPrivilegeRequest request = new LockPrivilegeRequest();
        request.device_id = doorLock.id;

        LockPrivilegeItem item = new LockPrivilegeItem();
        item.lock_privil_id = lock_privil_id;
        item.user_id = user_id;

        request.privileges = new ArrayList<LockPrivilegeItem>(1);
        request.privileges.add(item);

        DoorlockManager.getInstance().getPrivilegeAvatar(tag, request, resultCallback);
    }

    public void setPrivilegeStatus(int lock_id, int auth_status, ResultCallback<String> resultCallback) {
        // Passes this lock's id, the given lock id and the auth status to updateUserAuthTimes.
        DoorlockManager.getInstance().updateUserAuthTimes(tag, doorLock.id, lock_id, auth_status, resultCallback);
    }


}
