/*
 * Collects a six-character duress password twice through an on-screen keyboard and two grid views,
 * and hands it to the presenter when both entries match. Key presses go to whichever view
 * inputMode selects. Completing the first view switches input to the second, and completing the
 * second triggers the comparison. If the presenter reports no lock info, admin verification opens
 * with request code 1001, and a non-OK result closes this screen. The presenter can call
 * clearInputs to reset both entries after a failed submit.
 */
package com.cydalin.ui.doorlock.setting.threatpwd;

import android.content.Intent;
import android.view.View;

import app.base.BasePresenter;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.device.view.CustomKeyboard;
import com.cydalin.ui.device.view.CustomKeyboardAdapter;
import com.cydalin.ui.doorlock.view.CustomGridPasswordView;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 锁设置-设置胁迫密码
 */

public class DoorLockThreatPwdActivity extends PresenterActivity<IDoorLockThreatPwdPresenter> implements IDoorLockThreatPwdView {

    private CustomTitlebar titlebar;
    private CustomGridPasswordView firstPwdView;
    private CustomGridPasswordView secondPwdView;
    private String firstPwd;
    private String secondPwd;
    private CustomKeyboard keyboard;
    /**
     * Selects which grid view receives keyboard input; it starts at 1 and goes back to 1 whenever
     * clearInputs runs.
     */
    private int inputMode = 1; // 1:第一次输入密码模式 2:第二次输入密码模式

    @Override
    protected IDoorLockThreatPwdPresenter createPresenter() {
        return new DoorLockThreatPwdPresenter(getIntent());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dlock_threatpwd;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_dlockthreatpwd_titlebar);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.doorlock_threatpwd_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });
        firstPwdView = findViewById(R.id.gp_dlockthreadpwd_input1);
        secondPwdView = findViewById(R.id.gp_dlockthreadpwd_input2);
        keyboard = (CustomKeyboard) findViewById(R.id.kb_dlockthreadpwd_kb);

        // Fires once the first view is full: the value is stored and keyboard input moves to the
        // second view.
        firstPwdView.setOnPasswordChangeListListener(new CustomGridPasswordView.PasswordCompleteListener() {
            @Override
            public void onPasswordComplete(String password) {
                firstPwd = password;
                setInputMode(2);
            }
        });
        firstPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputMode(1);
            }
        });
        secondPwdView.setOnPasswordChangeListListener(new CustomGridPasswordView.PasswordCompleteListener() {
            @Override
            public void onPasswordComplete(String password) {
                secondPwd = password;
                verifyAndSubmit();
            }
        });
        secondPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second view can be focused only after the first entry holds exactly six
                // characters. For example, with four digits typed the hint is shown and input
                // stays on the first view.
                if (firstPwd == null || firstPwd.length() != 6) {
                    showMessage(R.string.doorlock_threatpwd_input_full_hint);
                    return;
                }
                setInputMode(2);
            }
        });
        // Keys other than "del" and "cancel" are treated as digits and appended to the active
        // view. After every key the cached string is read back from the view, so it matches what
        // is shown.
        keyboard.setOnIntemClickListener(new CustomKeyboardAdapter.KeyListener() {
            @Override
            public void onKeyClick(int position, String keyVal) {
                if (inputMode == 1) {
                    if ("del".equals(keyVal)) {
                        firstPwdView.deleteLastDigit();
                    } else if ("cancel".equals(keyVal)) {
                        finish();
                    } else {
                        firstPwdView.setPasswordAppend(keyVal);
                    }
                    firstPwd = firstPwdView.getPassword();

                } else {
                    if ("del".equals(keyVal)) {
                        secondPwdView.deleteLastDigit();
                    } else if ("cancel".equals(keyVal)) {
                        finish();
                    } else {
                        secondPwdView.setPasswordAppend(keyVal);
                    }
                    secondPwd = secondPwdView.getPassword();
                }
            }
        });
        // Without lock info the admin verify screen is opened, and its result arrives in
        // onActivityResult under code 1001.
        if (!presenter.hasLockInfo()) {
            requestAdminVerify();
        }
    }

    /**
     * Runs only when the second view completes. A mismatch shows a retry message, clears both
     * entries and returns to mode 1 so the user starts over; otherwise the first value goes to the
     * presenter.
     */
    private void verifyAndSubmit() {
        if (!firstPwd.equals(secondPwd)) {
            showMessage(R.string.doorlock_userlist_try_again);
            clearInputs();
            return;
        }
        // 提交胁迫密码
        presenter.submitThreatPwd(firstPwd);
    }

    private void requestAdminVerify() {
        // 验证管理员
        presenter.startVerify(1001);
    }

    private void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }

    @Override
    public void clearInputs() {
        // The cached strings are nulled as well as the views cleared, so the second view's click
        // check refuses focus until the first entry is typed again.
        secondPwd = null;
        firstPwd = null;
        firstPwdView.clearPassword();
        secondPwdView.clearPassword();
        setInputMode(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the verify screen without RESULT_OK closes this screen as well; other request
        // codes are ignored here.
        if (requestCode == 1001) {
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }
}
