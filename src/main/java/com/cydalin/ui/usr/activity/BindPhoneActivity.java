/*
 * Runs a two-step phone binding screen: step 1 checks a code, and step 2 takes a new account and a
 * second code. Only one step's layout is visible at a time. The title bar's right button sends the
 * current step to BindPhoneController. Back returns from step 2 to step 1, or closes the screen
 * when already on step 1. switchStep and the two public code-result methods update the layouts and
 * each input's countdown. setUp must create the controller before any tap, because every listener
 * calls it.
 */
package com.cydalin.ui.usr.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BasePresenter;
import app.component.AppServices;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.controller.BindPhoneController;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 绑定手机号界面
 */
public class BindPhoneActivity extends BaseActivity {
    private CustomTitlebar titlebar; //标题栏
    /**
     * Current step, 1 or 2; submit and back handling both branch on it.
     */
    private int step = 1; // 步骤 1 or 2
    /**
     * Set to true when views are bound and to false after returning from step 2; passed to
     * verifyFirstCode on each step-1 submit.
     */
    private boolean firstStepActive = true;
    private LinearLayout firstStepLayout;
    private LinearLayout secondStepLayout;
    private CustomUserEditText firstCodeInput;
    private CustomUserEditText secondCodeInput;
    private CustomUserEditText accountInput;
    private TextView firstHintView;

    private BindPhoneController mPresenter;

    @Override
    public BasePresenter getPresenter() {
        // Null until setUp has run.
        return mPresenter;
    }

    @Override
    public void setUp() {
        mPresenter = new BindPhoneController(this);
    }

    @Override
    public void bindViews() {
        firstStepActive = true;
        titlebar = (CustomTitlebar) findViewById(R.id.tb_bindphone_titlebar);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.bindphone_validate_emial_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttontype, View view) {
                if (buttontype == CustomTitlebar.ButtonType.LeftimgBtn) {
                    goBackOrFinish();
                } else if (buttontype == CustomTitlebar.ButtonType.RighttvBtn) {
                    submit();
                }
            }
        });

        firstStepLayout = (LinearLayout) findViewById(R.id.ll_bindphone_first);
        secondStepLayout = (LinearLayout) findViewById(R.id.ll_bindphone_second);
        firstCodeInput = (CustomUserEditText) findViewById(R.id.et_bindphone_firstcode);
        secondCodeInput = (CustomUserEditText) findViewById(R.id.et_bindphone_secondcode);
        accountInput = (CustomUserEditText) findViewById(R.id.et_bindphone_account);
        firstHintView = (TextView) findViewById(R.id.tv_bindphone_firsthint);

        firstCodeInput.setOnVerCodeOnClickListener(new CustomUserEditText.OnVerCodeClickListener() {
            @Override
            public void onVerCodeClick(View v) {
                mPresenter.resendFirstCode();
            }
        });
        secondCodeInput.setOnVerCodeOnClickListener(new CustomUserEditText.OnVerCodeClickListener() {
            @Override
            public void onVerCodeClick(View v) {
                // The second code request uses whatever account text is entered at the moment of
                // the tap.
                mPresenter.checkSecondCode(accountInput.getText());
            }
        });

        // Starts on step 1 so that the layouts and the title bar text match the step field.
        switchStep(1);
    }

    private void submit() {
        switch (step) {
            case 1:
                mPresenter.verifyFirstCode(firstCodeInput.getText(), firstStepActive);
                break;
            case 2:
                String account = accountInput.getText();
                String code = secondCodeInput.getText();
                mPresenter.submitNewPhone(account, code);
                break;
        }
    }

    /**
     * Gives the current user's email only when a user exists and its id is positive; otherwise
     * returns null.
     */
    private String getBoundEmail() {
        String result = null;
        User currentUser = AppServices.getComponents().getUserManager().getUser();
        if (currentUser != null) {
            if (currentUser.id > 0L) {
                result = currentUser.email;
            }
        }
        return result;
    }

    /**
     * On step 2, back shows step 1 again instead of leaving, and marks firstStepActive false.
     */
    private void goBackOrFinish() {
        if (step == 1) {
            finish();
        } else {
            switchStep(1);
            firstStepActive = false;
        }
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    /**
     * Any value other than 1 or 2 changes nothing. Step 2 shows the bind title with a submit
     * label; step 1 shows the email title with a next label.
     */
    public void switchStep(int targetStep) {
        if (2 == targetStep) {
            step = 2;
            firstStepLayout.setVisibility(View.GONE);
            secondStepLayout.setVisibility(View.VISIBLE);
            titlebar.setTitleTxt(ResourceUtils.getString(R.string.bindphone_bind_phone_title));
            titlebar.setRightTxt(ResourceUtils.getString(R.string.str_gobal_submit));
        } else if (1 == targetStep) {
            step = 1;
            firstStepLayout.setVisibility(View.VISIBLE);
            secondStepLayout.setVisibility(View.GONE);
            titlebar.setTitleTxt(ResourceUtils.getString(R.string.bindphone_validate_emial_title));
            titlebar.setRightTxt(ResourceUtils.getString(R.string.modify_next));
        }
    }

    public void onFirstCodeResult(long remainTime, boolean result) {
        firstCodeInput.updateVerCode(remainTime, result);
        // On success the hint is hidden, because showHint with bgColor false makes it INVISIBLE.
        if (result) {
            showHint(1, false, getBoundEmail());
        }
    }

    public void onSecondCodeResult(long remainTime, boolean result) {
        secondCodeInput.updateVerCode(remainTime, result);
        // showHint acts only for step 1, so this call leaves the view unchanged.
        if (result) {
            showHint(2, false, accountInput.getText());
        }
    }

    /**
     * The step parameter shadows the field. For step 1, true shows the formatted hint with the
     * account, and false hides the hint while keeping its space.
     */
    public void showHint(int step, boolean bgColor, String account) {
        if (step == 1) {
            if (bgColor) {
                firstHintView.setVisibility(View.VISIBLE);
                firstHintView.setText(ResourceUtils.formatString(R.string.modify_account_getcode_hint, account));
            } else {
                firstHintView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone;
    }
}
