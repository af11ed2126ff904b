/*
 * Runs a two-step flow for changing the user's email or phone contact, driven by
 * ModifyContactController. Step 1 verifies a code for the current contact, and step 2 takes a new
 * account and its code. The title bar's right text button calls submit, which sends whichever step
 * is active to the controller. Back navigation returns from step 2 to step 1 before closing the
 * screen, and showStep, setAccountType, showHint and setCountdown update the views for each step.
 */
package com.cydalin.ui.usr.activity;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.controller.ModifyContactController;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.view.CustomTitlebar;

import app.base.BasePresenter;

/**
 * Des: 修改用户联系方式
 */
public class ModifyContactActivity extends BaseActivity {

    private CustomTitlebar titlebar;
    private TextView hintView;
    private CustomUserEditText firstCodeEdit;
    private CustomUserEditText secondCodeEdit;
    private CustomUserEditText accountEdit;
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;

    private ModifyContactController presenter;

    private String account;
    private String firstCode;
    private String secondCode;

    /**
     * Only 1 selects the verify branch in submit and showStep; any other value is treated as the
     * new-contact step.
     */
    private int step = 1;   // 1 验证当前联系，2 填写新联系
    //验证当前联系
    private boolean verifyFlag = true;

    /**
     * Reads the edit fields at submit time, so the controller gets whatever was typed last;
     * verifyFlag is passed along with the first code.
     */
    private void submit() {

        if (1 == step) {
            firstCode = firstCodeEdit.getText();
            presenter.verifyFirstCode(firstCode,verifyFlag);
        } else {
            account = accountEdit.getText();
            secondCode = secondCodeEdit.getText();
            presenter.submitNewContact(account, secondCode);
        }
    }

    /**
     * From step 2 it shows step 1 again and clears verifyFlag, so the next step-1 submit passes
     * false to verifyFirstCode; from step 1 it closes the screen. bindViews resets the flag to
     * true.
     */
    public void goBack() {
        if(step == 1){
            finish();
        }else{
            step = 1;
            showStep(step);
            verifyFlag = false;
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware back key goes through goBack and is consumed, so on step 2 it steps back
        // instead of closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modifycontact;
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void setUp() {
        presenter = new ModifyContactController(ModifyContactActivity.this);
    }

    @Override
    public void bindViews() {
        verifyFlag = true;
        titlebar = (CustomTitlebar) findViewById(R.id.tb_modifycontact_titlebar);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.modify_modify_email));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonID, View view) {
                switch (buttonID) {
                    case LeftimgBtn:
                        goBack();
                        break;
                    case RighttvBtn:
                        submit();
                        break;
                    default:
                        break;
                }
            }
        });

        firstLayout = (LinearLayout) findViewById(R.id.ll_modifycontact_first);
        secondLayout = (LinearLayout) findViewById(R.id.ll_modifycontact_second);

        hintView = (TextView) findViewById(R.id.tv_modifycontact_firsthint);
        firstCodeEdit = (CustomUserEditText) findViewById(R.id.et_modifycontact_firstcode);
        secondCodeEdit = (CustomUserEditText) findViewById(R.id.et_modifycontact_secondcode);
        accountEdit = (CustomUserEditText) findViewById(R.id.et_modifycontact_account);

        firstCodeEdit.setOnVerCodeOnClickListener(new CustomUserEditText.OnVerCodeClickListener() {
            @Override
            public void onVerCodeClick(View v) {
                presenter.requestFirstCode();
            }
        });

        secondCodeEdit.setOnVerCodeOnClickListener(new CustomUserEditText.OnVerCodeClickListener() {
            @Override
            public void onVerCodeClick(View v) {
                // The account is read when the second code is requested, so the controller
                // receives the value typed at that moment.
                account = accountEdit.getText();
                presenter.checkSecondCode(account);
            }
        });
    }

    /**
     * 显示第一步或第二步内容，所有title处理
     */
    public void showStep(int step) {
        // Stores the step as well as switching layouts, so submit and goBack follow the last step
        // shown; the right button reads next on step 1 and submit otherwise.
        this.step = step;
        if (step == 1) {
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.GONE);
            titlebar.setRightTxt(ResourceUtils.getString(R.string.modify_next));
        } else {
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);
            titlebar.setRightTxt(ResourceUtils.getString(R.string.str_gobal_submit));
        }
    }

    /**
     * 根据指定账号类型刷新视图账号类型
     *
     * @param type 1邮箱，2手机
     */
    public void setAccountType(int type) {
        // Only type 2 switches to the phone title, hint and numeric input; every other value falls
        // back to the email title, hint and text input.
        if (type == 2) {
            titlebar.setTitleTxt(ResourceUtils.getString(R.string.modify_modify_phone));
            accountEdit.setHintMsg(ResourceUtils.getString(R.string.modify_account_input_newphone));
            accountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            titlebar.setTitleTxt(ResourceUtils.getString(R.string.modify_modify_email));
            accountEdit.setHintMsg(ResourceUtils.getString(R.string.modify_account_input_newemail));
            accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * 显示提示信息 或者 隐藏提示信息
     *
     * @param show true 显示提示 false 隐藏提示
     * @param msg  提示信息
     */
    public void showHint(int step, boolean show, String msg) {
        // Only step 1 has a hint view; calls for any other step change nothing.
        if (step == 1) {
            if (show) {
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(ResourceUtils.formatString(R.string.modify_account_getcode_hint, new Object[]{msg}));
            } else {
                hintView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 设置秒数状态
     *
     * @param second 当前秒数
     * @param resend true 重新获取 false 获取中显示秒
     */
    public void setCountdown(int step, long second, boolean resend) {
        // Steps other than 1 and 2 are ignored. When resend is true the hint is hidden, which has
        // a visible effect only on step 1 because showHint ignores other steps.
        if (1 == step) {
            firstCodeEdit.updateVerCode(second, resend);
            if (resend){
                showHint(step, false, null);
            }
        } else if (2 == step) {
            secondCodeEdit.updateVerCode(second, resend);
            if (resend){
                showHint(step, false, null);
            }
        }
    }
}
