/*
 * Saves one edited door-lock privilege. savePrivilege copies the adapter entry into a request
 * holding a single user for the device, shows a loading indicator and sends it through
 * DoorLockManager.fetchLockAvatar. The callback hides the indicator. On status 200 it writes any
 * returned avatar back into the same entry and reports success to the edit activity; any other
 * status shows a failure toast. attach can replace the activity that receives these results.
 */
package com.cydalin.ui.doorlock.privilege;

import android.text.TextUtils;

import app.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.lock.model.LockUserTemp;
import com.cydalin.spotmau.dev.lock.model.LockUserTempReq;
import com.cydalin.spotmau.dev.smartdoor.DoorLockManager;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.ui.smartDoor.activity.SmDoorPrivilegeEditActivity;

import java.util.ArrayList;

public class DoorPrivilegeEditController extends BasePresenter {

    private SmDoorPrivilegeEditActivity activity;
    private SmartDoorDevice device;

    public DoorPrivilegeEditController(SmDoorPrivilegeEditActivity activity, SmartDoorDevice device) {
        super(activity);
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void init() {
    }

    @Override
    public void attach(BaseActivity activity) {
        // Replaces the activity given to the constructor. A BaseActivity of any other type throws
        // ClassCastException here.
        this.activity = (SmDoorPrivilegeEditActivity)activity;
    }

    public void savePrivilege(DLockAdapterInfo info) {

        LockUserTempReq req = new LockUserTempReq();
        req.device_id = device.id;
        req.privileges = new ArrayList<>(1);
        LockUserTemp user = new LockUserTemp();
        user.lock_privil_id = info.base.lock_id;
        user.nick_name = info.base.nickname;
        // 仅上传本地头像，网络地址不上传
        if (!TextUtils.isEmpty(info.base.avatar) && !info.base.avatar.startsWith("http://") && !info.base.avatar.startsWith("https://")) {
            user.avatar = info.base.avatar;
        }
        // Picks the owner of the privilege: a bound user wins over a temporary one. A temporary
        // user is sent by id when temp_id is positive, otherwise by phone; for example, temp_id 0
        // with a phone set sends only the phone. With neither bound nor temporary, user_id and
        // phone stay unset.
        if (info.bind.hasBind()) {
            user.user_id = info.bind.bind_id;
        } else if (info.temp.hasTemp()) {
            if (info.temp.temp_id > 0) {
                user.user_id = info.temp.temp_id;
            } else {
                user.phone = info.temp.temp_phone;
            }
        }
        req.privileges.add(user);

        activity.showLoading(ResourceUtils.getString(R.string.dlock_privil_list_save_loading));

        DoorLockManager.getInstance()
                .fetchLockAvatar("SmDoorPrivilegeEditController",req, new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int status, String avatar) {
                        // Dismissed before the status check so the indicator closes on success and
                        // on failure alike.
                        activity.dismissLoading();

                        if (status == 200) {

                            // An empty returned avatar keeps the entry's current avatar, which may
                            // be a remote address that was not uploaded.
                            if (!TextUtils.isEmpty(avatar)) {
                                info.base.avatar = avatar;
                            }
                            activity.onDialogResult(true,true);
                        } else {
                            activity.showToast(ResourceUtils.getString(R.string.dlock_privil_list_save_fail));
                        }
                    }
                });
    }

}
