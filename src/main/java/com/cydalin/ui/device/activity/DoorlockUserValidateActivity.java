/*
 * Asks for the lock password and returns the outcome to the activity that started this screen for
 * a result. initView wires the title bar and password view, reads the lock from the "deviceId"
 * extra and registers for real-time state. It also seeds the freeze status from DeviceCenter's
 * monitored status. Each password the input view reports is checked by
 * DoorLockDevice.verifyPassword: status 200 ends the screen with the returned string, while other
 * codes show a toast or the freeze dialog and clear the input. Every exit path returns RESULT_OK,
 * with a null password when the user backs out.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.state.DeviceStateInfo;
import com.cydalin.business.center.device.state.DeviceStateListener;
import com.cydalin.business.device.door.DoorLockDevice;
import com.cydalin.business.device.door.bean.DLockStatusResPayload;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.device.view.DoorlockInputPwdView;
import com.cydalin.ui.device.view.PasswordChangeListener;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

import java.util.List;
import com.cydalin.spotmau.R;

/**
 * Doorlock UserList Password Validate Activity(群主身份准入密码验证界面)
 */

public class DoorlockUserValidateActivity extends BaseSpotmauActivity implements DeviceStateListener {

    private CustomTitlebar titlebar;
    DoorlockInputPwdView pwdView;

    private DoorLockDevice device;


    private DLockStatusResPayload status;

    private CustomDialog freezeDialog;
    /**
     * Read from the doorlock_from_type extra, -1 if absent; it only selects the class set on the
     * result Intent in finishWithPassword.
     */
    private int fromType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_user_validate;
    }

    @Override
    public void onRealTimeStateUpdated(DeviceStateInfo info, String statusJson, List<String> updatedProperies) {
        if(null != info && null != info.device){
            if(null != device && null != statusJson && TextUtils.equals(info.device.id, device.id)){
                Logger.info("DoorlockUserValidateActivity", "onRealTimeStateUpdated:" + statusJson);
                status =  (DLockStatusResPayload) device.transformRealTimeStatus(statusJson);
            }
        }
    }

    @Override
    public void initView() {



        titlebar = (CustomTitlebar)findViewById(R.id.doorlock_user_validate_titlebar);
        titlebar.setTitle(ResourceUtils.getString(R.string.em20));
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onButtonClick(TitlebarButton btn, View v) {
                if (btn == TitlebarButton.LeftimgBtn) {
                    DoorlockUserValidateActivity.this.finishWithPassword(null);
                }
            }
        });

        pwdView = (DoorlockInputPwdView) findViewById(R.id.input_pwd_view);
        pwdView.setKeyboardMargin(150.0F);
        pwdView.setOnPasswordChangeListListener(new PasswordChangeListener() {
            @Override
            public void onPasswordChanged(String password) {
                // Each password the view reports is submitted for verification at once.
                submitPassword(password);
            }
        });

        initData();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void initData() {
        readIntent();
        registerStateListener();
        // Seeds status so a 515 result can show the freeze dialog before any real-time update
        // arrives.
        refreshStatus();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return ;
        }

        String deviceId = intent.getStringExtra("deviceId");
        Device tmp = DeviceCenter.getInstance().getDeviceById(deviceId);
        // A missing or non-lock device closes the screen and leaves device null, which
        // refreshStatus checks for.
        if (null == tmp || !(tmp instanceof DoorLockDevice)) {
            showToast(ResourceUtils.getString(R.string.pls_doobell_not_exist));
            finish();
            return ;
        }

        device = (DoorLockDevice) tmp;

        fromType = intent.getIntExtra("doorlock_from_type", -1);
    }

    private void registerStateListener(){
        DeviceCenter.getInstance().addStateListener((DeviceStateListener)this);
    }
    private void unregisterStateListener(){
        DeviceCenter.getInstance().removeStateListener((DeviceStateListener)this);
    }

    final void submitPassword(String password) {
        showLoading(ResourceUtils.getString(R.string.etml8));
        device.verifyPassword(password, new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object object) {
                // The success payload is cast to String and later passed back as the password.
                handleValidateResult(status, (String) object);
            }

            public void handleValidateResult(int status, String intent) {
                dismissLoading();

                if (200 == status) {
                    finishWithPassword(intent);
                } else {
                    // 515 shows the freeze dialog only if the cached status already has freeze 1.
                    // Every failure code ends by clearing the input.
                    if (515 == status) { // 密码已经被冻结
                        updateFreezeDialog();
                    } else if (518 == status) {
                        showToast(ResourceUtils.getString(R.string.not_lock_open_set));
                    } else if (505 == status){
                        showToast(ResourceUtils.getString(R.string.et_input_error));
                    } else {
                        showToast(ResourceUtils.getString(R.string.setting_error));
                    }
                    pwdView.clearPassword();
                }
            }
        });

    }

    final void updateFreezeDialog() {
        if (null == status) {
            return;
        }

        if (status.freeze == 1) {
            if(null == freezeDialog) {
                freezeDialog = DeviceDialogs.createFreezeDialog(this);
            }

            freezeDialog.show();
        } else {
            if(null != freezeDialog) {
                freezeDialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithPassword(null);
    }

    final void finishWithPassword(String password) {
        Intent intent;
        // fromType only picks the component of the returned Intent; the result still goes to
        // whichever activity called startActivityForResult. Example: 3 targets
        // DoorlockUserListActivity, while -1 or any unlisted value falls through to
        // DoorlockSafeSettingsActivity.
        if (fromType == 0 || fromType == 2 || fromType == 4) { // 设置密码入口
            intent = new Intent(this, DoorlockSetPwdActivity.class);
        } else if (fromType == 1 || fromType == 5) { // 编辑用户入口
            intent = new Intent(this, DoorlockUserEditActivity.class);
        } else if (fromType == 3) {
            intent = new Intent(this, DoorlockUserListActivity.class);
        } else { // 安全设置入口
            intent = new Intent(this, DoorlockSafeSettingsActivity.class);
        }
        intent.putExtra("password", password);
        // RESULT_OK is set even for a null password, so callers must check the extra.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in initData.
        unregisterStateListener();
        super.onDestroy();
    }

    public void refreshStatus(){
        // 设备无效时界面已关闭
        if (null == device) {
            return;
        }
        // Reads the status DeviceCenter currently holds for this lock and converts it with the
        // same transform used for real-time updates.
        status =  (DLockStatusResPayload) device.transformRealTimeStatus(DeviceCenter.getInstance().getMonitorDeviceStatus(device.id));
    }
}
