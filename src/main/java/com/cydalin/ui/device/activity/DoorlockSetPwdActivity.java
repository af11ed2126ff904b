/*
 * Runs a lock password entry screen as a small state machine held in pwdStep. Each finished entry
 * from the input view moves a set* step to its matching finish* step. The titlebar's next button
 * then moves a finish* step forward: it may first check the old password, then it asks for the new
 * one twice. When the two entries match and the device is remotely connected, fromType 0 adds a
 * user password and opens the user detail screen, and any other fromType changes the password for
 * curUserId. Lock status is read once from DeviceCenter, then kept current by the state listener,
 * which shows a freeze dialog while freeze is 1.
 */
package com.cydalin.ui.device.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.state.DeviceStateInfo;
import com.cydalin.business.center.device.state.DeviceStateListener;
import com.cydalin.business.device.door.DoorLockDevice;
import com.cydalin.business.device.door.bean.DLockStatusResPayload;
import com.cydalin.business.device.door.bean.DlockUserInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.DoorlockNavigator;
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
 *  设置锁密码页面
 *  1.新密码需输入两次，第二次作为校验；修改管理员密码时先验证旧密码
 *  2.当APP里面还没有保存密码时，会跳转到用户验证页面，验证通过后才能继续此页面
 *  3.首次设置成功后，跳转到用户详情页面
 */
public class DoorlockSetPwdActivity extends BaseSpotmauActivity implements DeviceStateListener {

    private CustomTitlebar titlebar;
    DoorlockInputPwdView pwdInputView;
    TextView tipText;

    DoorLockDevice doorDevice;
    private DLockStatusResPayload lockStatus;
    /**
     * Created on first use and reused after that, so repeated freeze updates show and dismiss the
     * same dialog instead of stacking new ones.
     */
    private CustomDialog loadingDialog4;
    /**
     * Current entry step: a set* value waits for a finished entry, and a finish* value waits for
     * the next button.
     */
    PwdStep pwdStep;
    /**
     * Each holds the last finished entry for its step; againPwd is the value sent to the device,
     * because it has already been checked against newPwd.
     */
    private String oldPwd,newPwd,againPwd;
    /**
     * Read from intent extras, defaulting to 0 and -1; fromType chooses the title, the starting
     * step and which save call is used, and curUserId is passed to modifyUserPassword.
     */
    private int fromType,curUserId;
    private String titleText;

    LoadingDialog toaster;

    @Override
    public int getLayoutId() {
        return R.layout.doorlock_set_pwd;
    }

    /**
     * toaster must exist before initFromIntent, which uses it to report an invalid device.
     * initFromIntent must run before setupViews, because setupViews reads the pwdStep and titleText
     * it sets.
     */
    @Override
    public void initView() {
        toaster = new LoadingDialog(this);

        initFromIntent();
        // initFromIntent leaves doorDevice null when the intent is missing or the device is
        // invalid; returning here keeps setupViews and the listener from running on a screen that
        // is already finishing.
        if (doorDevice == null) {
            return;
        }
        setupViews();
        registerListener();
        refreshStatus();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    public void refreshStatus() {
        // Fills lockStatus from the last status DeviceCenter holds for this device id, so a frozen
        // lock shows its dialog before any real-time update arrives.
        lockStatus = (DLockStatusResPayload) doorDevice.transformRealTimeStatus(DeviceCenter.getInstance().getMonitorDeviceStatus(doorDevice.id));
        refreshLockState();
    }

    private void initFromIntent() {
        Intent fromIntent = getIntent();
        if (fromIntent == null) {
            finish();
            return;
        }

        String id = fromIntent.getStringExtra("deviceId");
        fromType = fromIntent.getIntExtra("doorlock_from_type", 0);
        curUserId = fromIntent.getIntExtra("doorlock_cur_user_id",-1);

        // A missing id, an unknown device or a device that is not a DoorLockDevice shows a message
        // and closes the screen.
        Device device = DeviceCenter.getInstance().getDeviceById(id);
        if (device == null || !(device instanceof DoorLockDevice)) {
            toaster.showMessage("无效的设备");
            finish();
            return;
        }

        doorDevice = (DoorLockDevice) device;

        // With no password stored on the device object, the validation screen is started for
        // result; onActivityResult compares the password it returns with getPassword.
        if (doorDevice.getPassword()==null)
            startUserValidate();

        // fromType 2 and 4 get the modify title, and every other value gets the set title.
        if (fromType == 2||fromType == 4){
            titleText = ResourceUtils.getString(R.string.doorlock_title_modify_pwd_title);
        }else {
            titleText = ResourceUtils.getString(R.string.doorlock_settings_setpwd_title);
        }

        // Only fromType 4 starts with the old-password step; for example, fromType 2 shows the
        // modify title but starts at setNewpwd.
        if (fromType == 4){
            pwdStep = PwdStep.setOldpwd;
        }else{
            pwdStep = PwdStep.setNewpwd;
        }

    }

    private void setupViews() {
        tipText = (TextView) findViewById(R.id.pwd_setpwd_tip);

        // The first tip must match the starting step chosen in initFromIntent.
        if (pwdStep == PwdStep.setOldpwd) {
            tipText.setText(ResourceUtils.getString(R.string.doorlock_pwd_input_old_tip));
        } else {
            tipText.setText(ResourceUtils.getString(R.string.doorlock_pwd_input_tip));
        }

        titlebar = (CustomTitlebar) findViewById(R.id.doorlock_modify_pwd_titlebar);
        titlebar.setTitles(titleText, ResourceUtils.getString(R.string.btn_next));
        // The left image button closes the screen, and the right text button (labelled next)
        // drives the step machine through onNextClick.
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onButtonClick(TitlebarButton btnType, View v) {
                switch (btnType) {
                    case LeftimgBtn:
                        onBackClick();
                        break;
                    case RighttvBtn:
                        onNextClick();
                        break;
                }
            }
        });
        pwdInputView = (DoorlockInputPwdView) findViewById(R.id.pwd_setpwd_input);
        pwdInputView.setKeyboardMargin(150);
        // The enough flag is ignored; onPasswordInput treats each callback as a finished entry for
        // the current set* step.
        pwdInputView.setOnPasswordChangeListListener(new PasswordChangeListener() {
            @Override
            public void onPasswordChange(String pwd, boolean enough) {
                onPasswordInput(pwd);
            }
        });
    }

    private void registerListener() {
        DeviceCenter.getInstance().addStateListener(this);
    }

    final void refreshLockState() {
        // A null lockStatus, because no status is known yet or the transform gave null, leaves the
        // dialog as it is.
        if (lockStatus != null) {
            if (lockStatus.freeze == 1) {
                if(loadingDialog4 == null){
                    loadingDialog4 = DeviceDialogs.createFreezeDialog(this);
                }
                loadingDialog4.show();
            } else {
                if(loadingDialog4 != null){
                    loadingDialog4.dismiss();
                }
            }
        }
    }

    @Override
    public void onRealTimeStateUpdated(DeviceStateInfo info, String data, List<String> changed) {
        // Updates for other devices, or updates with null data, are ignored; TextUtils.equals
        // compares the ids without throwing on null.
        if (info != null && info.device != null && doorDevice != null && data != null && TextUtils.equals(info.device.id, doorDevice.id)) {
            Logger.debug("DoorlockSetPwdActivity", "onRealTimeStateUpdated:" + data);
            lockStatus = (DLockStatusResPayload) doorDevice.transformRealTimeStatus(data);
            refreshLockState();
        }
    }

    /**
     * setOldpwd becomes finishOldpwd; the next if only matches setNewpwd or setAgainpwd, so an
     * old-password entry never also fills newPwd. In a finish* step nothing changes, so the first
     * finished entry is kept until next is pressed.
     */
    final void onPasswordInput(String pwd) {
        if (pwdStep == PwdStep.setOldpwd) {
            oldPwd = pwd;
            pwdStep = PwdStep.finishOldpwd;
        }

        if (pwdStep == PwdStep.setNewpwd) {//首次设置密码，输入密码完成后等待点击下一步后切换状态
            newPwd = pwd;
            pwdStep = PwdStep.finishNewpwd;
        } else if (pwdStep == PwdStep.setAgainpwd) {//第二次输入，输入完后等下一步，准备保存
            againPwd = pwd;
            pwdStep = PwdStep.finishAgainpwd;
        }
    }

    final void onBackClick(){
        finish();
    }

    final void onNextClick() {
        // Pressing next before an entry is finished shows the empty-input message and clears the
        // input, and the step stays the same.
        if (pwdStep == PwdStep.setNewpwd || pwdStep == PwdStep.setAgainpwd || pwdStep == PwdStep.setOldpwd) {
            //密码未输入完整，提示
            //清除输入
            toaster.showMessage(ResourceUtils.getString(R.string.doorlock_pwd_input_isEmpty));
            pwdInputView.clearPassword();
        } else if(pwdStep == PwdStep.finishOldpwd){
            submitOldPwd();
        }else if (pwdStep == PwdStep.finishNewpwd) {
            //首次密码输入完毕，切状态
            pwdInputView.clearPassword();
            tipText.setText(ResourceUtils.getString(R.string.doorlock_pwd_input_again_tip));
            pwdStep = PwdStep.setAgainpwd;
        } else if (pwdStep == PwdStep.finishAgainpwd) {
            //再次确认输入完成
            verifyNewPwd();
        }
    }
    /**
     * 提交旧密码进行验证
     */
    private void submitOldPwd(){
        // The loading dialog shown here is dismissed at the start of handleResult, whatever the
        // result code.
        showLoading(ResourceUtils.getString(R.string.doorlock_pwd_verify));
        doorDevice.verifyPassword(oldPwd, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String message) {
                handleResult(code, message);
            }
            private void handleResult(int code, String message) {
                dismissLoading();
                // On code 200 the flow goes on to the new-password step. Any other code sends it
                // back to setOldpwd so the old password is typed again; code 515 only redraws the
                // freeze state from the cached lockStatus.
                if (200 == code) {// 成功
                    pwdStep = PwdStep.setNewpwd;
                    tipText.setText(ResourceUtils.getString(R.string.doorlock_pwd_input_tip));
                }else{
                    if (515 == code) {// 锁定
                        refreshLockState();
                    } else if(518 == code) {
                        updateLoadingMessage(ResourceUtils.getString(R.string.doorlock_pwd_need_set));
                    }else if (505 == code) {
                        updateLoadingMessage(ResourceUtils.getString(R.string.doorlock_pwd_wrong));
                    }else{
                        updateLoadingMessage(ResourceUtils.getString(R.string.doorlock_pwd_verify_failed));
                    }
                    pwdStep = PwdStep.setOldpwd;
                }
                // Cleared in both branches, so the next entry always starts empty.
                pwdInputView.clearPassword();
            }
        });
    }

    private void verifyNewPwd() {
        // A mismatch sends the flow back to the first new entry, so both entries are typed again;
        // for example, 123456 then 123457 returns to setNewpwd.
        if (!newPwd.equals(againPwd)) {
            toaster.showMessage(ResourceUtils.getString(R.string.doorlock_pwd_input_not_match));
            pwdInputView.clearPassword();
            pwdStep = PwdStep.setNewpwd;
            tipText.setText(ResourceUtils.getString(R.string.doorlock_pwd_input_tip));
            return;
        } else if (!doorDevice.isRemoteConnected()) {
            toaster.showMessage("设备不在线");
            return;
        }
        //保存密码
        if (fromType == 0){
            saveUserPwd();
        }else{
            addUserPwd();
        }

    }
    /**
     * 提交新密码，成功后跳转到用户详情页面
     */
    private void saveUserPwd() {
        toaster.show(ResourceUtils.getString(R.string.doorlock_pwd_saving));
        doorDevice.addUserPassword(againPwd,new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int status, Integer userId) {
                handleAddResult(status, userId);
            }

            private void handleAddResult(int status, Integer userId) {
                toaster.dismiss();
                Logger.debug("DoorlockSetPwdActivity","返回status == "+status);
                // Success needs both status 200 and a non-null userId; a 200 without a userId
                // falls through to the generic failure message.
                if(status == 200&&userId!=null){
                    //保存成功
                    DlockUserInfo userInfo = new DlockUserInfo();
                    userInfo.user_id = userId;
                    userInfo.count = 0;
                    userInfo.start_time = -1;
                    userInfo.end_time = -1;
                    userInfo.pwd_count=1;
                    //跳转到用户添加界面
                    DoorlockNavigator.openUserDetail((Context) DoorlockSetPwdActivity.this, doorDevice.id, userInfo, 0);
                    finish();
                }else{
                    //保存失败，退出页面
                    if (status == 515) {// 锁定
                        toaster.showMessage(ResourceUtils.getString(R.string.doorlock_result_locked));
                    }
                    else if(status == 518) {
                        toaster.showMessage(ResourceUtils.getString(R.string.doorlock_pwd_setting));
                    }
                    else if(status == 519) {
                        toaster.showMessage(ResourceUtils.getString(R.string.doorlock_pwd_caution));
                    }
                    else if(status == 520) {
                        toaster.showMessage(ResourceUtils.getString(R.string.doorlock_pwd_already_set));
                    }
                    else if (status == 501) {
                        toaster.showMessage(ResourceUtils.getString(R.string.doorlock_pwd_set_error));
                    }
                    else if(status == 1000){
                        toaster.showMessage(ResourceUtils.getString(R.string.doorlock_pwd_exist));
                    }else{
                        toaster.showMessage(ResourceUtils.getString(R.string.doorlock_set_pwd_failed));
                    }
                    // Every failure closes the screen after its message, so another attempt starts
                    // over from the beginning.
                    finish();
                }
            }

        });
    }
    /**
     * 修改用户或管理员密码
     */
    private void addUserPwd(){
        toaster.show(ResourceUtils.getString(R.string.doorlock_pwd_add_ing));
        // fromType 4 passes true as the first argument; curUserId is -1 when the extra was
        // missing.
        doorDevice.modifyUserPassword(fromType==4,againPwd, curUserId,new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String data) {
                handleModifyResult(status, data);
            }

            private void handleModifyResult(int status, String data) {
                toaster.dismiss();
                // Every branch closes the screen, and only the message differs; statuses 500 and
                // 518 share one failure message.
                if (status == 200) {
                    toaster.showMessage(ResourceUtils.getString(R.string.doorlock_pwd_add_success));
                    finish();
                } else if (status == 500 || status == 518) {
                    toaster.showMessage(ResourceUtils.getString(R.string.doorlock_pwd_add_fail));
                    finish();
                } else if (status == 515) {
                    toaster.showMessage(ResourceUtils.getString(R.string.doorlock_result_locked));
                    finish();
                } else if (status == 519) {
                    toaster.showMessage(ResourceUtils.getString(R.string.doorlock_pwd_caution));
                    finish();
                } else {
                    toaster.showMessage(ResourceUtils.getString(R.string.doorlock_set_pwd_failed));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK, or null data, leaves the screen open; a returned password
        // that does not match getPassword closes it.
        if (resultCode == RESULT_OK && data != null) {
            String pwd = data.getStringExtra("password");
            if (pwd != null && pwd.equals(doorDevice.getPassword())) {
                updateLoadingMessage(ResourceUtils.getString(R.string.doorlock_validate_succ));

                // Repeats the setup from initView now that validation has passed.
                setupViews();
                registerListener();
                refreshStatus();
            }
            else
                finish();
        }
    }

    private void startUserValidate() {
        Intent intent = new Intent(this, DoorlockUserValidateActivity.class);
        intent.putExtra("deviceId", doorDevice.id);
        intent.putExtra("doorlock_from_type", fromType);
        startActivityForResult(intent, 1001);
    }

    private void unregisterListener() {
        DeviceCenter.getInstance().removeStateListener(this);
    }

    @Override
    protected void onDestroy() {
        // Removes this screen from DeviceCenter so real-time updates stop reaching it once it is
        // destroyed.
        unregisterListener();
        super.onDestroy();
    }

}
