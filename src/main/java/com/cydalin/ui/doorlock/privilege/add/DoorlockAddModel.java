/*
 * Builds and sends the network requests of the add flow, each answering asynchronously through a
 * ResultCallback. These are: checking a phone number's status in the current family, asking the
 * door lock for a new privilege, saving the privilege record with nickname and avatar, and
 * inviting either a registered user or an unregistered phone number. Every request uses the
 * doorLock from the base model for the device id, and the family-scoped ones read the family id
 * from FamilyStorage at call time.
 */
package com.cydalin.ui.doorlock.privilege.add;

import android.content.Intent;

import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.dev.door.bean.LockPrivilegeItem;
import com.cydalin.spotmau.dev.door.bean.LockPrivilegeRequest;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.spotmau.family.bean.InviteUnregisteredReq;
import com.cydalin.spotmau.family.bean.PhoneNumberStatus;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.base.DoorLockModel;

import java.util.ArrayList;

/**
 * 新建临时授权模型
 */

public class DoorlockAddModel extends DoorLockModel {

    /**
     * Passed as the first argument to every manager call below.
     */
    private static final String TAG = "c";

    public DoorlockAddModel(Intent intent) {
        super(intent);
    }

    /**
     * 通过手机号码判断是否已经注册
     *
     * @param phoneNumber
     * @param resultCallback
     */
    public void queryMemberByPhone(final String phoneNumber, ResultCallback<PhoneNumberStatus>
            resultCallback) {
        int familyId = FamilyStorage.getFamilyId();
        AppServices.getFamilyManager().checkPhoneNumber(TAG, familyId, phoneNumber, resultCallback);
    }

    /**
     * 请求蓝牙门锁添加临时授权
     *
     * @param resultCallback
     */
    public void queryAddedPrivilege(ResultCallback<JsonPayload2> resultCallback) {
        // The presenter casts the returned payload to PrivilegeInfo and takes its pid as the lock
        // privilege id.
        doorLock.queryStatus(resultCallback);
    }

    /**
     * 添加临时用户
     *
     * @param callback
     */
    public void addTempPrivilege(int lockPrivilegeId, int userId, String avatarPath, String
            nickName, String phone, ResultCallback<String> callback) {
        LockPrivilegeRequest request = new LockPrivilegeRequest();
        LockPrivilegeItem privilege = new LockPrivilegeItem();
        privilege.lock_privil_id = lockPrivilegeId;
        privilege.nick_name = nickName;
        privilege.avatar = avatarPath;
        // A positive userId marks a registered user, so only user_id is sent and phone is cleared.
        // Otherwise only the phone is sent. Example: userId 0 with phone "13800000000" gives
        // user_id null and that phone; a nickname-only submit sends its empty phone string.
        if (userId > 0) {
            privilege.user_id = userId;
            privilege.phone = null;
        } else {
            privilege.user_id = null;
            privilege.phone = phone;
        }
        // The request targets this lock's device id and carries exactly one privilege item.
        request.device_id = doorLock.id;
        request.privileges = new ArrayList<>(1);
        request.privileges.add(privilege);
        // The String delivered to the callback is kept by the presenter as the avatar when no
        // phone was given.
        DoorlockManager.getInstance().getPrivilegeAvatar(TAG, request, callback);
    }

    /**
     * 邀请已注册用户
     *
     * @param userId
     * @param callback
     */
    public void inviteMember(int userId, int lockId, ResultCallback<Boolean> callback) {
        int familyId = FamilyStorage.getFamilyId();
        // Sends the family id, the user id, the lock's device id and the lock privilege id in one
        // call.
        AppServices.getFamilyManager().setMemberRole(TAG, familyId, userId, doorLock.id, lockId, callback);
    }

    /**
     * 发起待注册用户的邀请
     *
     * @param avatarPath
     * @param nickName
     * @param phone
     * @param lockPrivilege
     */
    public void saveTempInfo(String avatarPath, String nickName, String phone, int
            lockPrivilege, ResultCallback<Boolean> callback) {
        InviteUnregisteredReq req = new InviteUnregisteredReq();
        req.avatar = avatarPath;
        req.nick_name = nickName;
        req.phone = phone;
        req.home_id = FamilyStorage.getFamilyId();
        // The two callback parameters tie the pending invite to this lock device and to its
        // privilege id.
        req.callback_params = new androidx.collection.ArrayMap<>(2);
        req.callback_params.put("dev_id", doorLock.id);
        req.callback_params.put("lock_privil_id", lockPrivilege);
        AppServices.getFamilyManager().inviteUnregisteredMember(TAG, req, callback);
    }
}
