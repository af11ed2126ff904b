/*
 * Runs the password check. validatePassword logs a usage event, registers a connection listener on
 * the shared Bluetooth helper and asks it to connect to the lock. Only after a connected callback,
 * and only if the cached status exists and is not frozen, does it show a loading text and send the
 * verify request through the model. The cached status starts from the model's lock info and is
 * replaced on every onStatusChanged. Reply code 200 reports success with the reply string; any
 * other code clears the input and is shown through one of two code tables chosen by the lock's
 * getCoapVer().
 */
package com.cydalin.ui.doorlock.setting.checkpwd;

import android.app.Activity;
import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.ui.base.BasePresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.interfaces.OnToggleListener;

import java.util.List;

public class ValidatePresenterImpl extends BasePresenter<ValidateModel, ValidateView> implements ValidatePresenter{

    private ValidateView view;
    /**
     * Last known lock status, read by checkCanValidate when the connection comes up, so it must
     * follow the updates pushed through onStatusChanged.
     */
    private DoorLockStatus deviceInfo;

    public ValidatePresenterImpl(Intent intent) {
        super(intent);
        deviceInfo = model.getLockInfo();
    }

    /**
     * 检查当前设备状态，看是否允许发送验证消息
     */
    private boolean checkCanValidate()
    {
        // Refreshes the cached view so doValidate and the error helpers, which all use this field,
        // talk to the view attached now; a null view stops the check without a message.
        view = getView();
        if (view == null) {
            return false;
        }

        if (deviceInfo == null) {
            view.showMessage(R.string.doorlock_safesettings_no_status);
            return false;
        }

        // 门锁冻结中，提示稍后再试
        if (deviceInfo.freeze == 1) {
            view.showMessage(ResourceUtils.getString(R.string.dlock_freeze_wait));
            return false;
        }

        return true;
    }

    @Override
    public void onStatusChanged(DoorLockStatus status, List<String> propertyList) {
        super.onStatusChanged(status, propertyList);
        // Keeps the freeze check in checkCanValidate working on the newest status the lock pushes.
        deviceInfo = status;
    }

    @Override
    protected ValidateModel createModel(Intent intent) {
        return new ValidateModel(intent);
    }

    @Override
    public void validatePassword(String password) {
        startValidate(password);
    }

    // 连接蓝牙
    private void startValidate(String password)
    {
        view = getView();
        if (view == null) {
            return;
        }

        // The usage event is reported before the connection attempt, so it is logged even if the
        // lock never connects.
        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-ms",
                "shebei-shezhi-ms-xiepoqiyong", 1, model.getDoorLock().id);

        // A disconnect callback (false) does nothing. A connect callback runs the status checks
        // first, so the password is only sent over a live connection to a lock that is not frozen.
        BluetoothLockConnectHelper.getInstance().setListener(new OnToggleListener() {
            @Override
            public void onToggled(boolean bConnected) {
                if (bConnected && checkCanValidate()) {
                    doValidate(password);
                }
            }
        });
        // The view's context is cast to Activity, so this presenter needs a view hosted directly
        // by an activity.
        BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), model.getDoorLock());
    }

    private void doValidate(String password)
    {
        // dismissLoading in the callback pairs with this progress text on both outcomes.
        view.showLoading(ResourceUtils.getString(R.string.doorlock_uservalidate_ing));
        model.requestValidate(password, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String result) {
                view.dismissLoading();
                // Only 200 counts as success; the reply string, not the typed password, goes to
                // onValidated and becomes the activity's result.
                if (200 == code) {
                    view.showMessage(R.string.doorlock_safesettings_uservalidate_succ);
                    view.onValidated(result);
                } else {
                    // On every failure the grid is emptied before the error message is chosen.
                    view.clearPasswordInput();
                    // Locks with getCoapVer() == 1 get the HTTP-style table and all other versions
                    // get the device table. For example, code 515 on a version 1 lock shows
                    // dlock_freeze_wait, while the same 515 from another version falls to the
                    // generic failure text.
                    if (model.getDoorLock().getCoapVer() == 1) {
                        showHttpError(code);
                    } else {
                        showValidateError(code);
                    }
                }
            }
        });
    }

    /**
     * Maps a device error code to a message. 1000 and 11001 share the timeout text, and any
     * unlisted code gets the generic failure string.
     */
    private void showValidateError(int code) {
        switch (code) {
            case 11002:
                view.showMessage(R.string.dev_err_offline);
                break;
            case 1000:
            case 11001:
                view.showMessage(R.string.dev_err_dev_timeout);
                break;
            case 11005:
                view.showMessage(R.string.dev_err_user_timeout);
                break;
            case 11000:
                view.showMessage(R.string.dev_err_running);
                break;
            case 11006:
                view.showMessage(R.string.dev_err_low_power);
                break;
            case 4601:
                view.showMessage(R.string.dlock_err_save_power);
                break;
            case 4602:
                view.showMessage(R.string.dlock_err_admin_pwd_err);
                break;
            case 4604:
                view.showMessage(R.string.dlock_err_privil_full);
                break;
            case 4605:
                view.showMessage(R.string.dlock_err_privil_none);
                break;
            case 4603:
                view.showMessage(R.string.dlock_err_privil_repetition);
                break;
            case 4600:
                view.showMessage(R.string.dlock_err_freeze);
                break;
            case 11003:
                view.showMessage(R.string.dlock_privilege_528);
                break;
            default:
                view.showMessage(R.string.doorlock_uservadate_fail);
                break;
        }

    }

    /**
     * 404 and 505 share one message, and unlisted codes get the same generic failure text as
     * showValidateError.
     */
    private void showHttpError(int code)
    {
        switch(code)
        {
            case 404:      // 404错误码：表明指定了不存在的用户（比如用户已被删除）。
            case 505:
                view.showMessage(R.string.doorlock_be_del);
                break;
            case 515:            // 515错误码：表明用户提交的密码在次数限制内验证不通过，门锁进入冻结状态。
                view.showMessage(R.string.dlock_freeze_wait);
                break;
            case 518:  // 518错误码：表明用户提交的密码验证不通过（不处于冻结状态)。
                view.showMessage(R.string.doorlock_unlocking_pwd_err);
                break;
            case 502:
                view.showMessage(R.string.doorlock_mode_conversation_cannot_exc);
                break;
            default:
                view.showMessage(R.string.doorlock_uservadate_fail);
                break;
        }
    }

}
