/*
 * Presenter that runs the temporary-authorization add flow as a small state machine on step.
 * submit validates input and then resumes from the last stage that succeeded. The stages are: a
 * phone status query (only when a phone is given), then creating a privilege on the lock over
 * Bluetooth, then saving nickname and avatar after a 2-second delay, and finally inviting by phone
 * status. nickName, phone, userId, status and lockId are shared across these asynchronous stages,
 * and lockId above 0 means a lock privilege exists. The maps from the intent hold earlier invite
 * states keyed by phone or user id.
 */
package com.cydalin.ui.doorlock.privilege.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.PrivilegeInfo;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.spotmau.family.bean.PhoneNumberStatus;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.doorlock.interfaces.OnToggleListener;
import com.cydalin.ui.doorlock.privilege.edit.v4.DoorlockPrivilegeEditActivity;
import com.cydalin.ui.base.BasePresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;

import java.util.HashMap;

/**
 * 新建临时授权 presenter
 */

public class DoorlockAddPresenterImpl extends BasePresenter<DoorlockAddModel, DoorlockAddView>
        implements DoorlockAddPresenter {

    /**
     * Records the last completed stage; submit switches on it to pick the next one.
     */
    enum AddStep {
        normal,
        queryPhoneSuc,// 查询
        privilegeSuc,
        webSuc
    }

    /**
     * Keys are a phone number (unregistered) or a user id as a string (registered). Values are
     * compared with "new", "reject" and "cancel". It is null when the intent has no temp_map
     * extra.
     */
    private HashMap<String, String> tempMap;

    /**
     * Same keys as tempMap, mapping to a stored lock privilege id; null when the extra is absent.
     */
    private HashMap<String, Integer> lockIdMap;

    private AddStep step;

    /**
     * Refreshed by each public entry point through getView; the asynchronous callbacks use this
     * cached reference.
     */
    private DoorlockAddView view;

    private String nickName;
    private String phone;
    private String avatar;
    private int userId;
    /**
     * Status from the phone query: 1 unregistered, 2 registered but not in the family, 3 already a
     * member, 4 blacklisted. Only 1 and 2 lead to an invite in dispatchInviteStep.
     */
    private int status;
    private int lockId;

    private static final String TAG = DoorlockAddActivity.class.getSimpleName();

    public DoorlockAddPresenterImpl(Intent intent) {
        super(intent);
        tempMap = (HashMap<String, String>) intent.getSerializableExtra("temp_map");
        lockIdMap = (HashMap<String, Integer>) intent.getSerializableExtra("lock_id_map");
        step = AddStep.normal;
    }

    @Override
    protected DoorlockAddModel createModel(Intent intent) {
        return new DoorlockAddModel(intent);
    }

    /**
     * The validation screen's result returns to the activity under reqCode.
     */
    public void openDoorlockDetail(int reqCode) {
        view = getView();
        if (view == null) {
            return;
        }
        AppNavigator.openDoorlockUserValidate((Activity) view.getContext(), model.getDoorLock
                ().id, reqCode);
    }

    /**
     * A nickname alone is accepted. A phone, when given, must pass StringUtils.isPhoneNumber.
     */
    public void submit(String name, String mobile) {
        view = getView();
        if (view == null) {
            return;
        }
        // 如果输入手机号和昵称为空时
        if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(name)) {
            view.showMessage(R.string.dlock_add_empty);
            return;
        }
        // 如果输入了手机号码但是不合法的手机号机时
        if (!TextUtils.isEmpty(mobile) && !StringUtils.isPhoneNumber(mobile)) {
            view.showMessage(R.string.userregister_account_error);
            return;
        }

        // Stored before dispatching so the later asynchronous stages send these values.
        nickName = name;
        phone = mobile;

        // Example: a first submit with a phone runs queryPhone. Status 1 with no cached entry
        // shows the unregistered hint, and confirming it resubmits at queryPhoneSuc, which calls
        // requestAddPrivilege.
        switch (step) {
            case normal:
                if (TextUtils.isEmpty(mobile)) {
                    requestAddPrivilege();
                } else {// 查询该手机号在该家庭中的状态
                    queryPhone(mobile);
                }
                break;
            case queryPhoneSuc:
                requestAddPrivilege();
                break;
            case privilegeSuc:
                saveCommonInfo();
                break;
            case webSuc:
                dispatchInviteStep();
                break;
        }
    }


    /**
     * 第一步请求手机号码状态
     *
     * @param mobile
     */
    private void queryPhone(String mobile) {
        view.showLoading(ResourceUtils.getString(R.string.dlock_add_add_loading));
        model.queryMemberByPhone(mobile, new ResultCallback<PhoneNumberStatus>() {

            @Override
            public void onResultCallback(int code, PhoneNumberStatus data) {
                view.dismissLoading();
                // Any code other than 200 shows an error and leaves step unchanged, so the next
                // submit queries again.
                if (code == 200) {
                    step = AddStep.queryPhoneSuc;
                    userId = data.user_id;
                    status = data.status;
                    // Cleared so handleInviteStatus can fill it from the cache; otherwise
                    // requestAddPrivilege creates a new one.
                    lockId = 0;
                    switch (data.status) {
                        //1.未注册
                        case 1:
                            //2.已注册,不在家庭中
                        case 2:
                            handleInviteStatus(status);
                            break;
                        //3.已是家庭成员
                        case 3:
                            // Back to normal so the next submit queries the phone again.
                            step = AddStep.normal;
                            view.showMessage(R.string.dlock_add_cur_member);
                            break;
                        //4.待授权成员已在黑名单中
                        case 4:
                            step = AddStep.normal;
                            view.showMessage(R.string.dlock_add_black_member);
                            break;
                        // An unlisted status leaves step at queryPhoneSuc with no message, so the
                        // next submit goes straight to requestAddPrivilege.
                        default:
                            break;
                    }
                } else {
                    view.showMessage(R.string.dlock_add_add_err);
                }
            }
        });
    }

    /**
     * 处理邀请成员的状态,从缓存中获取状态,如果有状态,显示相关的提示框即可,否则显示邀请提示
     *
     * @param status
     */
    private void handleInviteStatus(int status) {
        // Builds the cache key: the phone for status 1, the user id as a decimal string for status
        // 2.
        String key = null;
        switch (status) {
            case 1:
                key = phone;
                break;
            case 2:
                key = userId + "";
                break;
        }
        // 1.如果没有这一条数据
        if (tempMap == null) {
            if (status == 1) {
                view.showUnregisterHint();
            } else {
                view.showRegisterHint();
            }
        } else {// 2.有这一条数据
            String temp_status = tempMap.get(key);
            // A missing or empty cached state is handled as if no cache existed.
            if (TextUtils.isEmpty(temp_status)) {
                if (status == 1) {
                    view.showUnregisterHint();
                } else {
                    view.showRegisterHint();
                }
            } else {
                //缓存中的权限id优先于查询手机号码之后得到的权限id
                if (lockIdMap != null) {
                    Integer id = lockIdMap.get(key);
                    if (id != null && id > 0) {
                        lockId = id;
                    }
                }
                // "new" only shows a message and opens no dialog. Any value other than these three
                // shows nothing.
                if ("new".equals(temp_status)) {
                    view.showMessage(R.string.dlock_add_add_has_invite);
                } else if ("reject".equals(temp_status)) {
                    view.showRejectedHint();
                } else if ("cancel".equals(temp_status)) {
                    view.showRepeatCancelHint();
                }
            }
        }
    }


    /**
     * 第二步请求蓝牙门锁新建临时授权
     */
    private void requestAddPrivilege() {
        //已有权限,直接保存信息
        if (lockId > 0) {
            saveCommonInfo();
        } else {// 要添加临时授权
            view.showLoading(ResourceUtils.getString(R.string.dlock_privil_list_add_new_loading));
            // The listener is registered before connect is started, and the privilege query runs
            // from its callback.
            BluetoothLockConnectHelper.getInstance().setListener(new OnToggleListener() {
                @Override
                public void onToggled(boolean on) {
                    model.queryAddedPrivilege(new ResultCallback<JsonPayload2>() {
                        @Override
                        public void onResultCallback(int code, JsonPayload2 data) {
                            SpLogger.logDebug(TAG, "reqAddTempDlockPrivilege code == " + code);
                            view.dismissLoading();
                            // A 200 with null data only dismisses loading, leaving step and lockId
                            // unchanged.
                            if (code == 200) {
                                if (data != null) {
                                    step = AddStep.privilegeSuc;
                                    lockId = ((PrivilegeInfo) data).pid;
                                    saveCommonInfo();
                                }
                            } else {
                                view.showMessage(R.string.dlock_add_add_err);
                            }
                        }
                    });
                }
            });
            BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext
                    (), model.getDoorLock());
        }
    }

    /**
     * 第三步请求保存头像和昵称信息
     */
    private void saveCommonInfo() {
        view.showLoading(ResourceUtils.getString(R.string.dlock_add_change_loading));
        // Posts to the main looper, so the save request runs 2000 ms later on the main thread
        // while the loading indicator stays up.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The avatar path is read from the view when the delayed task runs, so a photo
                // chosen during the delay is included.
                model.addTempPrivilege(lockId, userId, view.getAvatarPath(), nickName, phone, new
                        ResultCallback<String>() {
                            @Override
                            public void onResultCallback(int code, String data) {
                                SpLogger.logDebug(TAG, "saveCommonInfo code == " + code);
                                view.dismissLoading();
                                if (code == 200) {
                                    step = AddStep.webSuc;
                                    // With no phone there is nobody to invite, so the returned
                                    // string is kept as the avatar for privilege edit and the flow
                                    // ends. Otherwise the invite is dispatched by status.
                                    if (TextUtils.isEmpty(phone)) {
                                        avatar = data;
                                        view.onInviteSuccess();
                                    } else {
                                        dispatchInviteStep();
                                    }
                                } else {
                                    view.showMessage(R.string.dlock_add_save_tempinfo_err);
                                }
                            }
                        });

            }
        }, 2000);

    }

    /**
     * 第四步可能的分发：邀请已注册或未注册用户
     */
    private void dispatchInviteStep() {
        // Status 1 invites by phone and status 2 invites the registered user. Any other status,
        // including the 0 left by a nickname-only flow, does nothing.
        switch (status) {
            case 1:
                sendInvite();
                break;
            case 2:
                registerInvite(userId);
                break;
        }
    }

    /**
     * 发送邀请用户
     */
    private void sendInvite() {
        view.showLoading(ResourceUtils.getString(R.string.family_unregister_invite_ing));
        // lockId goes into the invite's callback parameters as lock_privil_id.
        model.saveTempInfo(view.getAvatarPath(), nickName, phone, lockId, new ResultCallback<Boolean>() {

            @Override
            public void onResultCallback(int code, Boolean data) {
                view.dismissLoading();
                if (200 == code) {
                    // 邀请成功提示
                    view.showMessage(R.string.family_unregister_invite_su);
                    view.onInviteSuccess();
                } else {
                    // 邀请失败提示
                    view.showMessage(R.string.family_unregister_invite_failed);
                }
            }
        });
    }

    /**
     * 邀请已注册用户
     * @param userId
     */
    private void registerInvite(int userId) {
        view.showLoading(ResourceUtils.getString(R.string.family_unregister_invite_ing));
        model.inviteMember(userId, lockId, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                view.dismissLoading();
                if (200 == code) {
                    // 邀请成功提示
                    view.showMessage(R.string.family_register_invite_su);
                    view.onInviteSuccess();
                } else {
                    // 406 and 505 each show a message. 407 shows the register confirm dialog,
                    // whose button opens privilege edit. Any other code shows a generic failure.
                    if (code == 406) {
                        view.showMessage(R.string.family_register_invite_already_men);
                    } else if (code == 505) {
                        view.showMessage(R.string.family_register_invite_already_black);
                    } else if (code == 407) {
                        view.showRegisterConfirm();
                    } else {
                        view.showMessage(R.string.family_unregister_invite_failed);
                    }
                }
            }

        });
    }

    /**
     * 重置状态,可以重新添加
     */
    public void resetState() {
        view = getView();
        if (view == null) {
            return;
        }
        // The next submit starts again from the phone query, and isPrivilegeAdded turns false.
        step = AddStep.normal;
        lockId = 0;
    }

    /**
     * 判断蓝牙门锁权限是否创建过
     */
    public boolean isPrivilegeAdded() {
        view = getView();
        if (view == null) {
            return false;
        }
        // True once the lock returned a pid or a cached id was taken from lockIdMap.
        return lockId > 0;
    }

    /**
     * 跳转到权限编辑
     * @param requestCode
     */
    public void openPrivilegeEdit(int requestCode) {
        view = getView();
        if (view == null) {
            return;
        }
        // setInfo receives the object before its fields are assigned below.
        DLockAdapterInfo dlockInfo = new DLockAdapterInfo();
        DoorlockManager.getInstance().setInfo(dlockInfo);
        dlockInfo.base.lock_id = lockId;
        dlockInfo.base.nickname = nickName;
        dlockInfo.base.avatar = avatar;
        dlockInfo.base.isHead = false;
        // false when the lock supports back locking, otherwise null.
        dlockInfo.base.backLocking = model.getDoorLock().isSupportBackLocking() ? false : null;

        // temp_id is set only for a registered user; phone and name are always copied, even when
        // empty.
        if (userId > 0) {
            dlockInfo.temp.temp_id = userId;
        }
        dlockInfo.temp.temp_phone = phone;
        dlockInfo.temp.temp_name = nickName;
        dlockInfo.temp.temp_avatar = avatar;
        dlockInfo.temp.temp_status = "new";

        // The edit screen's result returns to the activity under requestCode, which is 1007 from
        // both callers.
        Intent intent = new Intent(view.getContext(), DoorlockPrivilegeEditActivity.class);
        intent.putExtra("doorlock_from_type", 0);
        intent.putExtra("deviceId", model.getDoorLock().id);
        intent.putExtra("doorlock_from_type", 0);
        ((Activity) view.getContext()).startActivityForResult(intent, requestCode);
    }
}
