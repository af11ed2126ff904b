/*
 * Collects a six-character door lock password from an on-screen keypad into two grid fields, a
 * first entry and a confirmation, and hands it to the presenter. A head user (isHeadUser true)
 * sees only the first field and submits the old password with the title bar's right button, which
 * calls checkOldPwd. On success the presenter calls updateView(false, true) to show both fields.
 * The step field picks the field the keypad writes to: it moves to 2 once the first entry
 * completes and back to 1 on reset. When no lock info is held, bindViews opens a verification page
 * with request code 1001, and onActivityResult then continues or closes the page.
 */
package com.cydalin.ui.doorlock.privilege.method.pwd;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.device.view.CustomKeyboard;
import com.cydalin.ui.device.view.CustomKeyboardAdapter;
import com.cydalin.ui.doorlock.view.CustomGridPasswordView;
import com.cydalin.ui.view.CustomTitlebar;


public class DoorlockSetPwdActivity extends PresenterActivity<DoorlockSetPwdPresenter> implements DoorlockSetPwdView {


    private TextView hint1View;
    private TextView hint2View;
    private CustomTitlebar titlebar;
    private CustomGridPasswordView pwdInput1;
    private CustomGridPasswordView pwdInput2;

    private String password;
    private String confirmPassword;
    /**
     * 1 sends keypad input to pwdInput1 and password; any other value sends it to pwdInput2 and
     * confirmPassword.
     */
    private int step = 1;

    /**
     * Runs when the confirmation field completes. On a mismatch it shows a retry message, and
     * resetInput clears both fields and returns to step 1, so the user starts over from the first
     * entry.
     */
    private void confirmPassword() {
        if (!password.equals(confirmPassword)) {
            showMessage(ResourceUtils.getString(R.string.doorlock_userlist_try_again));
            resetInput();
            return;
        }
        presenter.submitPwd(password);
    }

    private void startVerify() {
        presenter.openVerifyPage(1001);
    }

    /**
     * Returns false only when there is no launch intent, which makes bindViews close the page.
     * When the presenter holds no lock info, it also opens the verification page but still returns
     * true, so the views are set up behind that page.
     */
    private boolean checkIntentAndVerify() {

        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        if (!presenter.hasLockInfo()) {
            startVerify();
        }

        return true;
    }


    private void initScreenViews() {

        hint1View = findViewById(R.id.tv_dlockthreatpwd_hint1);
        hint2View = findViewById(R.id.tv_dlockthreatpwd_hint2);
        titlebar = findViewById(R.id.tb_dlockthreatpwd_titlebar);
        hint2View.setText(ResourceUtils.getString(R.string.doorlock_userlist_open_pwd_again));
        pwdInput1 = findViewById(R.id.gp_dlockthreadpwd_input1);
        pwdInput2 = findViewById(R.id.gp_dlockthreadpwd_input2);
        // Must run after both grid fields are found, because updateView ends in resetInput, which
        // clears them and sets step 1.
        updateView(presenter.isHeadUser(), presenter.hasPwd());

        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType) {
                    case LeftimgBtn:
                        onBackPressed();

                        break;

                    case RighttvBtn:
                        submitPassword();

                        break;
                }
            }
        });

        pwdInput1.setOnPasswordChangeListListener(new CustomGridPasswordView.PasswordCompleteListener() {
            @Override
            public void onPasswordComplete(String result) {
                // For a head user the first field holds the old password, which only the title bar
                // button submits, so completing it does not advance to step 2.
                if (!presenter.isHeadUser()) {
                    password = result;
                    setStep(2);
                }
            }
        });

        pwdInput1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!presenter.isHeadUser()) {
                    setStep(1);
                }
            }
        });

        pwdInput2.setOnPasswordChangeListListener(new CustomGridPasswordView.PasswordCompleteListener() {
            @Override
            public void onPasswordComplete(String result) {
                confirmPassword = result;
                confirmPassword();
            }
        });

        // Tapping the confirmation field switches the keypad to it only when the first entry is
        // exactly six characters. Otherwise a message asks the user to finish the first entry.
        pwdInput2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (password == null || password.length() != 6) {
                    showMessage(ResourceUtils.getString(R.string.doorlock_userlist_open_pwd_lack));
                } else {
                    setStep(2);
                }
            }
        });

        CustomKeyboard keyboard = findViewById(R.id.kb_dlockthreadpwd_kb);
        // Each key edits the field chosen by step. "del" removes the last digit, "cancel" closes
        // the page, and any other value is appended.
        keyboard.setOnIntemClickListener(new CustomKeyboardAdapter.KeyListener() {
            @Override
            public void onKeyClick(int position, String value) {
                if (step == 1) {
                    if ("del".equals(value)) {
                        pwdInput1.deleteLastDigit();

                    } else if ("cancel".equals(value)) {
                        finish();

                    } else {
                        pwdInput1.setPasswordAppend(value);
                    }

                    // Copies the field's current content back after every key, so password always
                    // matches what is shown, including after a deletion.
                    password = pwdInput1.getPassword();

                } else {
                    if ("del".equals(value)) {
                        pwdInput2.deleteLastDigit();

                    } else if ("cancel".equals(value)) {
                        finish();

                    } else {
                        pwdInput2.setPasswordAppend(value);
                    }

                    confirmPassword = pwdInput2.getPassword();
                }
            }

        });

    }

    /**
     * Right-button action, shown only in the head-user layout. The old password must have at least
     * six characters before checkOldPwd verifies it; a shorter entry only shows a message.
     */
    private void submitPassword() {

        if (pwdInput1.getPassword().length() < 6) {
            showMessage(ResourceUtils.getString(R.string.doorlock_setpwd_incomplete));
            return;
        }

        presenter.checkOldPwd(password);
    }

    private void setStep(int step) {
        this.step = step;
    }

    /**
     * Called by this activity and by the presenter after commands finish or fail. It clears both
     * stored strings and both fields and returns the keypad to the first field.
     */
    @Override
    public void resetInput() {
        confirmPassword = null;
        password = null;
        pwdInput1.clearPassword();
        pwdInput2.clearPassword();
        setStep(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the page opened with request code 1001 goes on to
        // loadUnlockInfo. Any other result, including a cancel, closes this page.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            presenter.loadUnlockInfo();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // RESULT_OK is returned to the caller only after the presenter's addLockToDevice
        // succeeded; otherwise the page closes without setting a result here.
        if (presenter.isPwdSetSuccess()) {
            setResult(RESULT_OK);
        }

        finish();
    }

    @Override
    public void bindViews() {
        if (!checkIntentAndVerify()) {
            finish();
            return;
        }
        initScreenViews();
        // With lock info already present, loadUnlockInfo runs now; otherwise it runs from
        // onActivityResult once verification succeeds.
        if (presenter.hasLockInfo()) {
            presenter.loadUnlockInfo();
        }
    }

    @Override
    public app.base.BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected DoorlockSetPwdPresenter createPresenter() {

        Intent intent = getIntent();
        // The presenter and its request model are built from the launch intent.
        return new DoorlockSetPwdPresenterImpl(intent);
    }

    @Override
    public void updateView(boolean isHead, boolean hasPwd) {
        // Head mode hides the confirmation field and asks for the old password with a Next button.
        // The other mode shows both fields and titles the page reset or add according to hasPwd.
        // Every call ends in resetInput, so a mode switch also clears the entries.
        if (isHead) {
            hint2View.setVisibility(View.GONE);
            pwdInput2.setVisibility(View.GONE);
            titlebar.showBackTitleAndRightText(ResourceUtils.getString(R.string.doorlock_setpwd_reset_pwd), ResourceUtils.getString(R.string.doorlock_userlist_next));
            hint1View.setText(ResourceUtils.getString(R.string.doorlock_userlist_old_pwd));

        } else {
            hint2View.setVisibility(View.VISIBLE);
            pwdInput2.setVisibility(View.VISIBLE);
            if (hasPwd) {
                titlebar.showBackAndTitle(ResourceUtils.getString(R.string.doorlock_setpwd_reset_pwd));
                hint1View.setText(ResourceUtils.getString(R.string.doorlock_userlist_open_pwd_new));

            } else {
                titlebar.showBackAndTitle(ResourceUtils.getString(R.string.doorlock_setpwd_add_pwd));
                hint1View.setText(ResourceUtils.getString(R.string.doorlock_userlist_open_pwd));
            }
        }

        resetInput();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_dlock_threatpwd;
    }

}
