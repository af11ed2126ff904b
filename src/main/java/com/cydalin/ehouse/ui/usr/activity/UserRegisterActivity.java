/*
 * Registration screen that takes a phone or email, a verification code and a password, and hands
 * each action to its presenter. The activity is its own click listener and dispatches by view id
 * to request a code, show the agreement or submit. The presenter reports back through
 * updateCountdown and setGetCodeClickable, which drive the code button during its countdown. Back
 * needs two presses within two seconds to leave.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.ui.usr.presenter.UserRegisterPresenter;

/**
 * 注册界面
 */
public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 标题栏
     */
    private CustomTitlebar titlebar;

    /**
     * 输入用户手机或者邮箱地址
     */
    private EditText phoneInput;

    /**
     * 验证码
     */
    private EditText codeInput;

    /**
     * 密码
     */
    private EditText passwordInput;

    /**
     * 获取验证码
     */
    private TextView getCodeButton;
    /**
     * 使用协议
     */
    private TextView agreementLink;
    /**
     * 提交按钮
     */
    private Button submitButton;

    /**
     * P层的引用
     */
    private UserRegisterPresenter presenter;

    @Override
    public int getLayoutId() {
        return 2130903137;
    }

    /**
     * 更新获取验证码的显示
     */
    public void updateCountdown(long time, boolean isTimeout) {
        // On timeout the button is re-enabled and gets its normal colour and label. Otherwise it
        // is disabled, recoloured and shows the remaining time; for example, time 45 fills the
        // format with "45s".
        if (isTimeout) {
            getCodeButton.setEnabled(true);
            getCodeButton.setTextColor(getResources().getColor(2131492939));
            getCodeButton.setText(ResourceUtils.getString(2131165636));
            return;
        }
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(getResources().getColor(2131492935));
        getCodeButton.setText(ResourceUtils.format(2131165637, new Object[]{time + "s"}));

    }

    /**
     * 设置获取验证码可点击/不可点击
     */
    public void setGetCodeClickable(boolean isTimeout) {
        // Only true makes the code button clickable. This is set apart from the enabled state that
        // updateCountdown controls.
        getCodeButton.setClickable(isTimeout);
    }

    @Override
    public void initData() {
        phoneInput = (EditText) findViewById(2131362525);
        codeInput = (EditText) findViewById(2131362527);
        passwordInput = (EditText) findViewById(2131362529);
        getCodeButton = (TextView) findViewById(2131362528);
        getCodeButton.setOnClickListener(this);
        agreementLink = (TextView) findViewById(2131362531);
        agreementLink.setOnClickListener(this);
        submitButton = (Button) findViewById(2131362530);
        submitButton.setOnClickListener(this);
        titlebar = (CustomTitlebar) findViewById(2131361921);
        titlebar.showTitleOnly(ResourceUtils.getString(2131165610));

    }

    @Override
    public void initView() {
        presenter = new UserRegisterPresenter(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    private long lastBackTime = 0;
    @Override
    public void onBackPressed() {
        long nowTime = System.currentTimeMillis();
        // Same double-press rule as the login screen. The first press shows a tip and records its
        // time, and only a press less than 2000 ms later calls super.onBackPressed.
        if (nowTime - lastBackTime > 2000) {
            String strTips = getString(2131165620);
            Toast.makeText(UserRegisterActivity.this, strTips, Toast.LENGTH_SHORT).show();
            lastBackTime = nowTime;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 2131362528://获取验证码
                // The field text is passed exactly as typed, with no check in this class.
                presenter.getVerificationCode(phoneInput.getText().toString());
                break;
            case 2131362531://查看协议
                presenter.showAgreement();
                // The screen closes right after asking for the agreement, so the phone, code and
                // password already entered are not kept.
                finish();
                break;
            case 2131362530://注册帐号
                presenter.register(phoneInput.getText().toString(), codeInput.getText().toString(), passwordInput.getText().toString());
                break;
        }
    }
}
