/*
 * Carries out the set-password screen's work against the door lock through a DoorlockSetPwdRequest
 * model and reports back through DoorlockSetPwdView. Lock details come from the DLockAdapterInfo
 * returned by DoorlockManager; after a successful add, this class writes lock_id, pwdList and
 * cTime into that object. submitPwd chooses the route: locks for which isBluetoothLock is true
 * connect through BluetoothLockConnectHelper first. Then, with a lock id an add or edit command is
 * sent. Without one, the entry is created by a remote add when getCoapVer() is 1 and by
 * addLockToDevice otherwise. Result codes become toasts or messages, and handleError covers
 * device-level codes.
 */
package com.cydalin.ui.doorlock.privilege.method.pwd;

import android.app.Activity;
import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.dev.door.bean.PrivilegeInfo;
import com.cydalin.spotmau.dev.door.enums.DoorLockCmdType;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.base.BasePresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.interfaces.OnToggleListener;

import java.util.ArrayList;
import java.util.List;

public class DoorlockSetPwdPresenterImpl extends BasePresenter<DoorlockSetPwdRequest,
        DoorlockSetPwdView> implements DoorlockSetPwdPresenter {

    /**
     * Read when the presenter is built. The add paths write into it, which changes what hasPwd and
     * hasLockId report afterwards.
     */
    private DLockAdapterInfo unlockInfo = DoorlockManager.getInstance().getInfo();
    /**
     * A copy of the role at construction. checkOldPwd sets it to false after a correct old
     * password, while unlockInfo.base.isHead keeps the original value that sendPwdCommand reads.
     */
    private boolean isHead = unlockInfo.base.isHead;
    /**
     * Starts from the model's lock info and is replaced by each onStatusChanged. checkLockStatus
     * refuses to proceed when it is null or frozen.
     */
    private DoorLockStatus lockStatus;
    /**
     * Refreshed from getView() at the start of each operation, and used later by that operation's
     * callbacks.
     */
    private DoorlockSetPwdView view;
    /**
     * Set only when addLockToDevice gets code 200. The activity reads it on back press to decide
     * whether to return RESULT_OK.
     */
    private boolean pwdSetSuccess = false;

    public DoorlockSetPwdPresenterImpl(Intent intent) {
        super(intent);

        lockStatus = model.getLockInfo();
    }

    /**
     * Creates the lock-side entry when there is no lock id and getCoapVer() is not 1. A failure
     * shows the mapped error and closes the page.
     */
    private void addLockToDevice() {

        view = getView();
        if (view == null) {
            return;
        }

        view.showLoading(ResourceUtils.getString(R.string.doorlock_setpwd_add_loading));
        model.addPrivilege(new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int code, JsonPayload2 result) {
                view.dismissLoading();
                if (code == 200) {
                    view.showToast(R.string.dlock_privil_list_add_new_succeed);
                    if (result != null) {
                        // The payload is read as a PrivilegeInfo, and its pid becomes the lock_id
                        // that later edit or add commands send.
                        unlockInfo.base.lock_id = ((PrivilegeInfo) result).pid;
                    }

                    pwdSetSuccess = true;

                } else {
                    handleError(code);
                    if (view != null) ((Activity) view.getContext()).finish();
                }
            }
        });

    }


    /**
     * Gate before checking the old password. It fails with a message when no status has been
     * received yet or when freeze equals 1.
     */
    private boolean checkLockStatus() {

        view = getView();
        if (view == null) {
            return false;
        }

        if (lockStatus == null) {
            view.showToast(R.string.doorlock_safesettings_no_status);
            return false;
        }
        if (lockStatus.freeze == 1) {
            view.showMessage(ResourceUtils.getString(R.string.dlock_freeze_wait));
            return false;
        }

        return true;
    }

    /**
     * The listener is set before connect so that the connection result reaches it. From
     * loadUnlockInfo, pwd is null: with getCoapVer() 4 and no lock id, a successful connection
     * leads to addPwd(null) and then addLockToDevice, which does not use the password.
     */
    private void verifyThenSubmit(String pwd) {

        view = getView();
        if (view == null) {
            return;
        }

        // Connect to the lock first; on success send the password, otherwise close the page
        BluetoothLockConnectHelper.getInstance().setListener(new OnToggleListener() {
            @Override
            public void onToggled(boolean result) {
                if (result) {
                    if (unlockInfo.base.hasLockId()) {
                        sendPwdCommand(pwd);
                    } else {
                        addPwd(pwd);
                    }

                } else {
                    ((Activity) view.getContext()).finish();
                }

            }
        });

        // The connection is made on the view's activity for the model's door lock; a failed toggle
        // closes that activity.
        BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(),
                model.getDoorLock());
    }

    private void sendPwdCommand(String pwd) {

        view = getView();
        if (view == null) {
            return;
        }

        if (hasPwd()) {
            view.showLoading(ResourceUtils.getString(R.string.doorlock_setpwd_reset_loading));

        } else {
            view.showLoading(ResourceUtils.getString(R.string.doorlock_setpwd_addpwd_loading));
        }

        // EDIT when a password is already recorded, ADD otherwise, matching the loading text
        // chosen above.
        model.sendPwdCmd(hasPwd()? DoorLockCmdType.EDIT : DoorLockCmdType.ADD, pwd, unlockInfo.base.lock_id, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int code, JsonPayload2 payload) {

                view.dismissLoading();

                // When getCoapVer() is 1, failure codes fall through to the switch below, which
                // maps lock codes such as 502 or 519. On other versions any non-200 code goes to
                // handleError, which already calls resetInput, hence the early return.
                if (code != 200 && model.getDoorLock().getCoapVer() != 1) {
                    handleError(code);
                    return;
                }

                switch (code) {
                    case 200: {
                        if (!hasPwd()) {
                            view.showMessage(ResourceUtils.getString(R.string.doorlock_setpwd_addpwd_success));
                            // Records one password locally so hasPwd turns true. The list holds
                            // the value 1, not the password itself.
                            unlockInfo.unlockMethod.pwdList = new ArrayList<>(1);
                            unlockInfo.unlockMethod.pwdList.add(1);

                        } else {

                            // Reads the role stored in the lock info, not the isHead field, which
                            // checkOldPwd has set to false for a head user reaching this point.
                            if (unlockInfo.base.isHead) {
                                model.cancelOperation();
                            }

                            view.showToast(R.string.doorlock_setpwd_rese_success);
                        }

                        // Returns 2 under "doorlock_from_type"; addPwdRemote returns 0 on its own
                        // success.
                        finishWithResult(2);
                        break;
                    }
                    case 502:
                        view.showToast(R.string.doorlock_mode_conversation_cannot_exc);
                        break;
                    case 515:
                        view.showToast(R.string.doorlock_already_freezed);
                        break;
                    case 518:
                        view.showToast(R.string.doorlock_setpwd_add_fail);
                        model.cancelOperation();
                        break;
                    case 519:
                        view.showToast(R.string.doorlock_edit_pwd_repetition);
                        break;

                    default:
                        if (!hasPwd()) view.showToast(R.string.doorlock_resetpwd_unknow_add);
                        else view.showToast(R.string.doorlock_resetpwd_unknow_reset);
                        break;
                }

                // Clears the fields on every path that reaches the switch, whether it failed or
                // succeeded.
                view.resetInput();
            }
        });
    }

    /**
     * Sets RESULT_OK with the given from-type extra on the view's activity and closes it.
     */
    private void finishWithResult(int fromType) {
        Intent data = new Intent();
        data.putExtra("doorlock_from_type", fromType);
        ((Activity) view.getContext()).setResult(Activity.RESULT_OK, data);
        ((Activity) view.getContext()).finish();
    }

    @Override
    public boolean isHeadUser() {
        return isHead;
    }

    @Override
    public boolean hasPwd() {
        // True once pwdList has an entry, for example after a successful add sets it to a single
        // 1.
        return unlockInfo.unlockMethod.pwdList != null && !unlockInfo.unlockMethod.pwdList.isEmpty();
    }

    @Override
    public void loadUnlockInfo() {
        // Only a lock with getCoapVer() 4 and no lock id connects right away to create its entry
        // before any password is entered; for other locks nothing happens here.
        if (model.getDoorLock().getCoapVer() == 4 && !unlockInfo.base.hasLockId()) {
            verifyThenSubmit(null);
        }
    }

    @Override
    public void submitPwd(String pwd) {
        // Locks reported by isBluetoothLock must connect before anything is sent; the others send
        // directly.
        if (isBluetoothLock()) {
            verifyThenSubmit(pwd);

        } else {

            if (unlockInfo.base.hasLockId()) {
                sendPwdCommand(pwd);

            } else {
                addPwd(pwd);
            }
        }
    }

    @Override
    public boolean isPwdSetSuccess() {
        return pwdSetSuccess;
    }

    @Override
    public void checkOldPwd(String oldPwd) {

        view = getView();
        if (view == null) {
            return;
        }

        if (!checkLockStatus()) {
            return;
        }

        view.showLoading(ResourceUtils.getString(R.string.doorlock_setpwd_check_loading));
        model.checkPwd(oldPwd, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String info) {

                view.dismissLoading();

                if (code == 200) {
                    isHead = false;
                    view.updateView(false, true);

                } else {

                    switch (code) {
                        case 515:
                            view.showToast(R.string.doorlock_already_freezed);
                            break;
                        case 502:
                            view.showMessage(ResourceUtils.getString(R.string.doorlock_mode_conversation_cannot_exc));
                            break;
                        case 505:
                            view.showMessage(ResourceUtils.getString(R.string.doorlock_not_bind_doorlock));
                            break;
                        case 518:
                            view.showToast(R.string.doorlock_setpwd_add_fail);
                            model.cancelOperation();
                            break;
                        default:
                            view.showMessage(ResourceUtils.getString(R.string.doorlock_setpwd_check_fail));
                            break;
                    }

                    view.updateView(true, true);
                }
            }
        });
    }

    @Override
    public void onStatusChanged(DoorLockStatus status, List<String> list) {
        // Keeps the latest status for checkLockStatus.
        super.onStatusChanged(status, list);

        this.lockStatus = status;

    }

    @Override
    protected DoorlockSetPwdRequest createModel(Intent intent) {
        return new DoorlockSetPwdRequest(intent);
    }

    private void addPwd(String pwd) {

        // With getCoapVer() 1 the password itself is added remotely; other versions go through
        // addLockToDevice.
        if (model.getDoorLock().getCoapVer() == 1) {
            addPwdRemote(pwd);
            
        } else {
            addLockToDevice();
        }
    }

    /**
     * Maps device-level codes to toasts; 1000 and 11001 share the timeout text. Unknown codes get
     * an add or reset wording chosen by hasPwd. Every path that has a view ends in resetInput.
     */
    private void handleError(int code) {

        view = getView();
        if (view == null) {
            return;
        }

        switch (code) {
            case 1000:
                view.showToast(R.string.dev_err_dev_timeout);
                break;
            case 4600:
                view.showToast(R.string.dlock_err_freeze);
                break;
            case 4601:
                view.showToast(R.string.dlock_err_save_power);
                break;
            case 4602:
                view.showToast(R.string.dlock_err_admin_pwd_err);
                model.cancelOperation();
                break;
            case 4603:
                view.showToast(R.string.dlock_err_privil_repetition);
                break;
            case 4604:
                view.showToast(R.string.dlock_err_privil_full);
                break;
            case 4605:
                view.showToast(R.string.dlock_err_privil_none);
                break;
            case 4610:
                view.showToast(R.string.dlock_err_pwd_repetition);
                break;
            case 4611:
                view.showToast(R.string.dlock_err_pwd_full);
                break;
            case 4612:
                view.showToast(R.string.dlock_err_pwd_none);
                break;

            case 11000:
                view.showToast(R.string.dev_err_running);
                break;
            case 11001:
                view.showToast(R.string.dev_err_dev_timeout);
                break;
            case 11002:
                view.showToast(R.string.dev_err_offline);
                break;
            case 11003:
                view.showToast(R.string.dlock_privilege_528);
                break;
            case 11005:
                view.showToast(R.string.dev_err_user_timeout);
                break;
            case 11006:
                view.showToast(R.string.dev_err_low_power);
                break;
            default:
                if (hasPwd()) {
                    view.showToast(R.string.doorlock_resetpwd_unknow_reset);

                } else {
                    view.showToast(R.string.doorlock_resetpwd_unknow_add);
                }
        }

        view.resetInput();
    }


    @Override
    public void openVerifyPage(int requestCode) {

        view = getView();
        if (view == null) {
            return;
        }

        // The validation page reports back to the activity's onActivityResult under the same
        // request code.
        AppNavigator.openDoorlockUserValidate((Activity) view.getContext(), model.getDoorLock().id, requestCode);
    }

    /**
     * Success needs both code 200 and a non-null id. The id then becomes lock_id, pwdList becomes
     * a single 1 and cTime becomes the current time in milliseconds. Among failures, only 518 and
     * 519 clear the input.
     */
    private void addPwdRemote(String pwd) {

        view = getView();
        if (view == null) {
            return;
        }

        view.showLoading(ResourceUtils.getString(R.string.doorlock_setpwd_add_loading));
        model.addPwd(pwd, new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int code, Integer id) {

                view.dismissLoading();

                if (code == 200 && id != null) {

                    unlockInfo.base.lock_id = id;
                    unlockInfo.unlockMethod.pwdList = new ArrayList<>(1);
                    unlockInfo.unlockMethod.pwdList.add(1);
                    unlockInfo.base.cTime = System.currentTimeMillis();
                    finishWithResult(0);

                } else {

                    switch (code) {
                        case 1000:
                            view.showToast(R.string.doorlock_timeout);
                            break;
                        case 501:
                            view.showToast(R.string.doorlock_setpwd_adding_fail);
                            break;
                        case 502:
                            view.showToast(R.string.doorlock_mode_conversation_cannot_exc);
                            break;
                        case 515:
                            view.showToast(R.string.doorlock_already_freezed);
                            break;
                        case 518:
                            view.showToast(R.string.doorlock_setpwd_add_fail);
                            model.cancelOperation();
                            view.resetInput();
                            break;
                        case 519:
                            view.showToast(R.string.doorlock_edit_pwd_repetition);
                            view.resetInput();
                            break;
                        case 520:
                            view.showToast(R.string.doorlock_setpwd_full);
                            break;
                        default:
                            view.showToast(R.string.doorlock_setpwd_unknow);
                    }
                }
            }
        });
    }

}
