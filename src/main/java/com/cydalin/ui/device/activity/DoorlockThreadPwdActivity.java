/*
 * Sets a lock password through two entries that must match, then saves it with changePassword. The
 * titlebar's done button drives a two-step flow in step: step 1 stores the first entry once it has
 * at least 6 characters, and step 2 needs an equal second entry of that length before saving. Both
 * the titlebar back button and the system back button go through handleBack, which returns step 2
 * to step 1 or closes the screen from step 1. The device is looked up from the deviceId extra
 * after the views are bound.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.door.DoorLockDevice;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.view.DoorlockInputPwdView;
import com.cydalin.ui.device.view.PasswordChangeListener;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;
import com.cydalin.spotmau.R;

public class DoorlockThreadPwdActivity extends BaseSpotmauActivity {

    private CustomTitlebar titlebar;
    TextView tipText;
    DoorlockInputPwdView pwdInputView;

    DoorLockDevice doorDevice;
    String firstPwd,secondPwd;
    /**
     * Only the values 1 (first entry) and 2 (confirmation) are ever assigned.
     */
    int step = 1;

    @Override
    public int getLayoutId() {
        return R.layout.doorlock_set_thread_pwd;
    }

    @Override
    public void initView() {
        titlebar = (CustomTitlebar) findViewById(R.id.doorlock_settings_setthread_pwd_titlebar);
        titlebar.setTitles(ResourceUtils.getString(R.string.doorlock_settings_thread_pwd_title), ResourceUtils.getString(R.string.doorlock_done));
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onButtonClick(TitlebarButton btnType, View v) {
                if (btnType == TitlebarButton.LeftimgBtn) {
                    handleBack();
                } else if (btnType == TitlebarButton.RighttvBtn) {
                    // Entries are read from the input view when the button is pressed; a null
                    // entry or one shorter than 6 characters keeps step 1 and shows a prompt.
                    if (step == 1) {
                        firstPwd = pwdInputView.getPassword();
                        if (firstPwd!=null&&firstPwd.length()>=6)
                        {
                            step = 2;
                            tipText.setText(ResourceUtils.getString(R.string.doorlock_settings_thread_pwd_again_confirm_tip));
                            pwdInputView.clearPassword();
                        }else{
                            updateLoadingMessage("请输入完整的胁迫密码");
                        }

                    } else if (step == 2) {
                        tipText.setText(ResourceUtils.getString(R.string.doorlock_settings_thread_pwd_again_confirm_tip));
                        secondPwd = pwdInputView.getPassword();
                        if (secondPwd!=null&&secondPwd.length()>=6)
                        {
                            //第一次和第二次输入的密码要一致
                            if(secondPwd!=null&&!secondPwd.equals(firstPwd)){
                                updateLoadingMessage(ResourceUtils.getString(R.string.doorlock_settings_thread_pwd_not_match));
                                pwdInputView.clearPassword();
                                secondPwd=null;
                                return;
                            }
                            //正常保存胁迫密码
                            showLoading(ResourceUtils.getString(R.string.doorlock_thread_pwd_saving));
                            // secondPwd equals firstPwd here, so either value could be the one
                            // sent.
                            doorDevice.changePassword(secondPwd, new ResultCallback<Boolean>() {
                                @Override
                                public void onResultCallback(int status, Boolean businessResult) {
                                    handleChangeResult(status, businessResult);
                                }

                                private void handleChangeResult(int status, Boolean businessResult) {
                                    dismissLoading();
                                    if (200 == status) {
                                        updateLoadingMessage(ResourceUtils.getString(R.string.doorlock_thread_pwd_modify_success));
                                        finish();
                                    }else if (518 == status) {
                                        updateLoadingMessage(ResourceUtils.getString(R.string.doorlock_pwd_removed));
                                        doorDevice.setPassword((String)null);
                                        startUserValidate();
                                        pwdInputView.clearPassword();
                                        handleBack();
                                     }else {
                                        // Any other status shows its message, clears the input and
                                        // goes back to step 1 through handleBack, so both entries
                                        // must be typed again.
                                        if (515 == status) {
                                            updateLoadingMessage(ResourceUtils.getString(R.string.doorlock_result_locked));
                                        } else if (519 == status) {
                                            updateLoadingMessage(ResourceUtils.getString(R.string.doorlock_result_tip));
                                        } else {
                                            updateLoadingMessage(ResourceUtils.getString(R.string.doorlock_thread_pwd_modify_failed));
                                        }
                                        pwdInputView.clearPassword();
                                        handleBack();
                                    }
                                }
                            });
                        }else{
                            updateLoadingMessage("请输入完整的胁迫密码");
                        }
                    }
                }
            }
        });
        tipText = (TextView)findViewById(R.id.pwd_thread_tip);
        pwdInputView = (DoorlockInputPwdView) findViewById(R.id.pwd_thread_input);
        pwdInputView.setKeyboardMargin(150);
        // The listener does nothing; entries are read only through getPassword when done is
        // pressed.
        pwdInputView.setOnPasswordChangeListListener(new PasswordChangeListener() {
            @Override
            public void onPasswordChange(String pwd, boolean enough) {
            }
        });

        // Called last, after the views are bound; on a missing intent or an invalid device it
        // shows a message, closes the screen and leaves doorDevice null.
        initFromIntent();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void initFromIntent() {
        Intent fromIntent = getIntent();
        if (fromIntent == null) {
            finish();
            return;
        }

        String id = fromIntent.getStringExtra("deviceId");
        Device device = DeviceCenter.getInstance().getDeviceById(id);
        if (device == null || !(device instanceof DoorLockDevice)) {
            updateLoadingMessage(ResourceUtils.getString(R.string.device_not_exist));
            finish();
            return;
        }

        doorDevice = (DoorLockDevice) device;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    final void handleBack() {
        // Going from step 2 back to step 1 resets only the tip and the step; the input itself is
        // not cleared here.
        if (step == 2) {
            tipText.setText(ResourceUtils.getString(R.string.doorlock_settings_thread_pwd_set_tip));
            step = 1;
        } else if (step == 1) {
            finish();
        }
    }

    final void startUserValidate() {
        Intent intent = new Intent(this, DoorlockUserValidateActivity.class);
        intent.putExtra("deviceId", doorDevice.id);
        startActivityForResult(intent, 1002);
    }
}
