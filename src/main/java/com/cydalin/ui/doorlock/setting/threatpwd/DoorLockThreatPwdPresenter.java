/*
 * Checks the lock state and, when allowed, sends a duress password to the lock over a Bluetooth
 * connection opened on demand. submitThreatPwd runs canSetPassword, then saveThreatPwd registers a
 * listener on the shared BluetoothLockConnectHelper before asking it to connect. The listener
 * issues the request once power is reported on. The reply maps to a message: 200 finishes the
 * screen with RESULT_OK, and other codes go to one of two tables chosen by the lock's CoAP
 * version. status starts from the model's lock info and is replaced on every status change.
 */
package com.cydalin.ui.doorlock.setting.threatpwd;

import android.app.Activity;
import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.base.BasePresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.interfaces.OnToggleListener;

import java.util.List;

public class DoorLockThreatPwdPresenter extends BasePresenter<DoorLockThreatPwdModel, IDoorLockThreatPwdView> implements IDoorLockThreatPwdPresenter {

    private DoorLockStatus status = model.getLockInfo();
    private IDoorLockThreatPwdView view;

    public DoorLockThreatPwdPresenter(Intent intent) {
        super(intent);
    }

    @Override
    protected DoorLockThreatPwdModel createModel(Intent intent) {
        return new DoorLockThreatPwdModel(intent);
    }

    /**
     * Refuses when there is no view, no status yet, or the lock reports freeze == 1, and shows a
     * message in the last two cases.
     */
    private boolean canSetPassword() {
        view = getView();
        if (view == null) return false;
        if (status == null) {
            view.showMessage(R.string.doorlock_safesettings_no_status);
            return false;
        }
        if (status.freeze == 1) {
            view.showMessage(ResourceUtils.getString(R.string.dlock_freeze_wait));
            return false;
        }
        return true;
    }

    @Override
    public void submitThreatPwd(String pwd) {
        view = getView();
        if (view == null) return;
        if (canSetPassword()) {
            saveThreatPwd(pwd);
        }
    }

    @Override
    public void startVerify(int requestCode) {
        view = getView();
        if (view == null) return;
        Activity activity = (Activity) view.getContext();
        AppNavigator.openDoorlockUserValidate(activity, model.getDoorLock().id, requestCode);
    }

    @Override
    public void onStatusChanged(DoorLockStatus status, List<String> statusName) {
        super.onStatusChanged(status, statusName);
        this.status = status;
    }

    private void saveThreatPwd(final String pwd) {
        view = getView();
        if (view == null) return;
        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-ms",
                "shebei-shezhi-ms-xiepoqiyong", 1, model.getDoorLock().id);
        // The listener must be set before connect is called, because the connect result is
        // reported through it. A false toggle does nothing, so neither the loading dialog nor the
        // request happens.
        BluetoothLockConnectHelper.getInstance().setListener(new OnToggleListener() {
            @Override
            public void onToggled(boolean power) {
                if (power) {
                    view.showLoading(ResourceUtils.getString(R.string.doorlock_threatpwd_setting));
                    model.requestSetPassword(pwd, new ResultCallback<JsonPayload2>() {
                        @Override
                        public void onResultCallback(int code, JsonPayload2 data) {
                            // The loading dialog closes on every reply, before success or error handling.
                            view.dismissLoading();
                            // On success the result is set before finish, so the calling screen
                            // sees RESULT_OK.
                            if (200 == code) {
                                view.showMessage(R.string.doorlock_threatpwd_setting_succ);
                                ((Activity) view.getContext()).setResult(Activity.RESULT_OK);
                                ((Activity) view.getContext()).finish();
                                return;
                            }
                            // Version 0x01 locks are read with the 5xx table in handleLegacyError;
                            // all other versions use the 4xxx and 1xxxx table in
                            // handleSetPwdError.
                            if (model.getDoorLock().getCoapVer() == 0x01) {
                                handleLegacyError(code);
                            } else {
                                handleSetPwdError(code);
                            }
                        }
                    });
                }
            }
        });

        BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), model.getDoorLock());
    }

    /**
     * Codes that reject the entered password itself (4602 wrong admin password, 4610 duress
     * password already set) also clear the view's inputs so the user retypes. 1000 and 11001 share
     * the timeout message, and unknown codes fall back to a generic failure.
     */
    private void handleSetPwdError(int code) {
        switch (code) {
            case 4600: // 错误次数过多被冻结
                view.showMessage(R.string.dlock_err_freeze);
                break;
            case 4601:// 省电模式禁止设置
                view.showMessage(R.string.dlock_err_save_power);
                break;
            case 4602:// 管理员密码错误
                view.showMessage(R.string.dlock_err_admin_pwd_err);
                view.clearInputs();
                break;
            case 4610: // 已经存在胁迫密码
                view.showMessage(R.string.doorlock_already_threatpwd);
                view.clearInputs();
                break;
            case 11000:// 当前操作状态正在处理中
                view.showMessage(R.string.dev_err_running);
                break;
            case 11002: // 设备离线
                view.showMessage(R.string.dev_err_offline);
                break;
            case 11003:
                view.showMessage(R.string.dlock_privilege_528);
                break;
            case 1000:
            case 11001:
                view.showMessage(R.string.dev_err_dev_timeout);
                break;
            case 11006:
                view.showMessage(R.string.dev_err_low_power);
                break;
            case 11005:
                view.showMessage(R.string.dev_err_user_timeout);
                break;
            default:
                view.showMessage(R.string.doorlock_uservadate_fail);
                break;
        }
    }

    /**
     * 518 also cancels the pending operation through the model before clearing inputs. 519 clears
     * inputs like 4610 does, and unlisted codes show the set-failure message.
     */
    private void handleLegacyError(int code) {
        view = getView();
        if (view == null) return;
        switch (code) {
            case 518:
                view.showMessage(R.string.doorlock_threatpwd_manager_pwderr);
                model.cancelOperation();
                view.clearInputs();
                break;
            case 502:// 当前操作不可执行(指设备正处于不可用模式)
                view.showMessage(R.string.doorlock_mode_conversation_cannot_exc);
                break;
            case 519:
                view.showMessage(R.string.doorlock_already_threatpwd);
                view.clearInputs();
                break;
            case 515:
                view.showMessage(R.string.doorlock_already_freezed);
                break;
            case 527:
                view.showMessage(R.string.dlock_privilege_527);
                break;
            default:
                view.showMessage(R.string.doorlock_threatpwd_setting_fail);
                break;
        }
    }
}
