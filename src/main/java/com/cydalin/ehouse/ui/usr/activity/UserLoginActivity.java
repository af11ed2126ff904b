/*
 * Account login screen where the user types an account and a password. The login button, the
 * register link and the forgot-password link each get their own listener, built with this
 * activity. A presenter created in initView does the work, and fillInput lets it prefill the
 * fields. A returned result flagged as logged in closes the screen, and Back must be pressed twice
 * within two seconds to leave.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.ui.usr.presenter.UserLoginPresenter;

/**
 * 用户账号登录界面
 */
public class UserLoginActivity extends BaseActivity {
    private CustomTitlebar titlebar;

    /**
     * 输入用户手机或者邮箱地址
     */
    EditText accountInput;

    /**
     * 输入用户密码
     */
    EditText passwordInput;

    /**
     * 注册超链接
     */
    private TextView registerLink;

    /**
     * 忘记密码超链接
     */
    private TextView forgetPasswordLink;

    /**
     * 登录按钮
     */
    private Button loginButton;

    /**
     * P层的引用
     */
    UserLoginPresenter presenter;

    @Override
    public int getLayoutId() {
        return 2130903136;
    }

    /**
     * 填充用户输入
     */
    public void fillInput(String account, String password) {
        // A null argument leaves that field unchanged, while an empty string still clears it.
        if (account != null) {
            accountInput.setText(account);
        }
        if (password != null) {
            passwordInput.setText(password);
        }
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(2131362515);
        titlebar.showTitleOnly(ResourceUtils.getString(2131165605));

        accountInput = (EditText) findViewById(2131362518);
        passwordInput = (EditText) findViewById(2131362520);
        registerLink = (TextView) findViewById(2131362521);
        registerLink.setOnClickListener(new LoginRegisterLinkListener(this));
        forgetPasswordLink = (TextView) findViewById(2131362523);
        forgetPasswordLink.setOnClickListener(new ForgetPasswordListener(this));
        loginButton = (Button) findViewById(2131362522);
        loginButton.setOnClickListener(new LoginButtonListener(this));
    }

    @Override
    public void initView() {
        presenter = new UserLoginPresenter(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result whose data has "isLogined" set to true finishes this screen, whatever the
        // request code or result code.
        if (null != data) {
            Boolean isLogined = data.getBooleanExtra("isLogined", false);
            if (isLogined) {
                finish();
            }
        }
    }

    private long lastBackTime = 0;

    @Override
    public void onBackPressed() {
        long nowTime = System.currentTimeMillis();
        // lastBackTime starts at 0, so the first press always shows the tip. For example, a press
        // at 10000 ms records 10000. A second press at 11500 ms (1500 apart) exits, but one at
        // 12500 ms shows the tip again and resets the time.
        if (nowTime - lastBackTime > 2000) {
            String strTips = getString(2131165620);
            Toast.makeText(UserLoginActivity.this, strTips, Toast.LENGTH_SHORT).show();
            lastBackTime = nowTime;
        } else {
            super.onBackPressed();
        }
    }
}
