/*
 * Presenter for the invite and member screens of one door lock, inherited as doorLock from
 * DoorLockModel. Each method forwards to the family manager, DoorlockManager or the lock itself
 * and returns the result through the given callback. Requests are built from a DLockAdapterInfo,
 * whose base part holds the lock user, bind the bound account and temp the pending invite.
 */
package com.cydalin.ui.doorlock.invite;

import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.LockPrivilegeItem;
import com.cydalin.spotmau.dev.door.bean.LockPrivilegeRequest;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.spotmau.family.bean.CancelInviteReq;
import com.cydalin.spotmau.family.bean.FamilyInviteInfo;
import com.cydalin.spotmau.family.bean.InviteUnregisteredReq;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.base.DoorLockModel;

import app.component.AppServices;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;

public class DoorLockInvitePresenter extends DoorLockModel {
    private static final String TAG = "a";

    public DoorLockInvitePresenter(Intent intent) {
        super(intent);
    }

    public void cancelInvite(int inviteId, ResultCallback<String> callback) {
        // The invite id and TAG are passed to the family manager's setHomeInfo.
        AppServices.getFamilyManager().setHomeInfo(TAG, inviteId, callback);
    }

    public void bindAdapter(DLockAdapterInfo item, ResultCallback<JsonPayload2> callback) {
        doorLock.bindAdapter(item, callback);
    }

    public void cancelTempPassword(int id, ResultCallback<String> callback) {
        // The lock id and the given id are passed to setUserAuthType on DoorlockManager.
        DoorlockManager.getInstance().setUserAuthType(TAG, doorLock.id, id, callback);
    }

    public void resetInvite(DLockAdapterInfo adapterInfo, ResultCallback<Boolean> callback) {
        String devId = null;
        // Without a lock id, devId stays null and localPriId 0, so only the invite part is sent.
        int localPriId = 0;
        if (adapterInfo.base.hasLockId()) {
            devId = doorLock.id;
            localPriId = adapterInfo.base.lock_id;
        }

        AppServices.getFamilyManager().setMemberRole("resetInvite",
                FamilyStorage.getFamilyId(), adapterInfo.temp.temp_id, devId, localPriId, callback);
    }

    public void resendInvite(DLockAdapterInfo adapterInfo, final ResultCallback<Boolean> callback) {
        InviteUnregisteredReq req = new InviteUnregisteredReq();
        req.phone = adapterInfo.temp.temp_phone;
        req.nick_name = adapterInfo.temp.temp_name;
        req.home_id = FamilyStorage.getFamilyId();

        // With a lock id, a non-empty base nickname replaces the invite name, and an avatar is
        // sent only if it does not contain "http". callback_params carries the lock and privilege
        // ids for the invited user.
        if (adapterInfo.base.hasLockId()) {
            if (!TextUtils.isEmpty(adapterInfo.base.nickname)) {
                req.nick_name = adapterInfo.base.nickname;
            }
            if (!TextUtils.isEmpty(adapterInfo.base.avatar) && !adapterInfo.base.avatar.contains("http")) {
                req.avatar = adapterInfo.base.avatar;
            }
            req.callback_params = new ArrayMap<>(2);
            req.callback_params.put("dev_id", doorLock.id);
            req.callback_params.put("lock_privil_id", adapterInfo.base.lock_id);
        }

        AppServices.getFamilyManager().inviteUnregisteredMember(TAG, req, callback);
    }

    public void getInviteList(ResultCallback<List<FamilyInviteInfo>> callback) {
        AppServices.getFamilyManager().getInvites(TAG, callback);
    }

    /**
     * Forgets the manager password kept for the lock, so the next operation asks for it again.
     */
    public void clearManagerPassword() {
        doorLock.setPassword(null);
    }

    public void deleteUser(int lockId, ResultCallback<String> callback) {
        doorLock.deleteUser(lockId, callback);
    }

    public void updatePrivilege(DLockAdapterInfo item, ResultCallback<String> callback) {
        LockPrivilegeRequest req = new LockPrivilegeRequest();
        req.device_id = doorLock.id;
        // Exactly one privilege item is sent, for the user in item.
        req.privileges = new ArrayList<>(1);
        LockPrivilegeItem privilegeItem = new LockPrivilegeItem();
        {
            privilegeItem.lock_privil_id = item.base.lock_id;
            privilegeItem.nick_name = item.base.nickname;
            // 仅保存非网络地址的头像
            if (item.base.avatar != null && !item.base.avatar.startsWith("http://") && !item.base.avatar.startsWith("https://")) {
                privilegeItem.avatar = item.base.avatar;
            }

            // A bound account wins over a temporary invite. If neither is present, neither user_id
            // nor phone is set.
            if (item.bind.hasBind()) {
                privilegeItem.user_id = item.bind.bind_id;
            } else if (item.temp.hasTemp()) {
                // 优先使用临时用户id，否则使用手机号
                if (item.temp.temp_id > 0) {
                    privilegeItem.user_id = item.temp.temp_id;
                } else {
                    privilegeItem.phone = item.temp.temp_phone;
                }
            }
        } req.privileges.add(privilegeItem);

        // The request is passed to getPrivilegeAvatar on DoorlockManager.
        DoorlockManager.getInstance().getPrivilegeAvatar(TAG, req, callback);
    }

    public void cancelPhoneInvite(DLockAdapterInfo item, ResultCallback<Boolean> callback) {
        // The invite is identified by the current family id and the invite phone number.
        CancelInviteReq req = new CancelInviteReq(FamilyStorage.getFamilyId(), item.temp.temp_phone);
        AppServices.getFamilyManager().cancelUnregisteredInvite(TAG, req, callback);
    }
}
