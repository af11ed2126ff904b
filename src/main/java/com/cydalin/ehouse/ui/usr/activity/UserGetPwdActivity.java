/*
 * Password recovery screen with account, verification-code and new-password fields, a get-code
 * text and a submit button. Clicks go to listener classes, and the UserGetPwdPresenter is created
 * in initView. updateCountdown toggles the get-code text between its clickable label and a
 * disabled seconds countdown. setAccountText and setVerifyCodeText let other code prefill the
 * fields, and the back key is always routed to the presenter.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.usr.presenter.UserGetPwdPresenter;

public class UserGetPwdActivity extends BaseActivity {

	UserGetPwdPresenter presenter;

	String account;

	String verifyCode;

	private CustomTitlebar titlebar;

	EditText accountEdit;

	EditText verifyCodeEdit;

	EditText newPasswordEdit;

	private TextView getCodeText;

	private Button submitButton;

	String newPassword;

	@Override
	public int getLayoutId() {
		return R.layout.activity_user_getpwd;
	}

	/**
	 * When enabled is true, the normal colour and the get-code label are restored. When false, the
	 * text is disabled and seconds gets an "s" suffix inside the user_countdown string; for
	 * example, 45 becomes "45s".
	 */
	public void updateCountdown(long seconds, boolean enabled) {
		if (enabled) {
			getCodeText.setEnabled(true);
			getCodeText.setTextColor(this.getResources().getColor(R.color.user_register_text_color));
			getCodeText.setText(ResourceUtils.getString(R.string.user_register_get_code));
		} else {
			getCodeText.setEnabled(false);
			getCodeText.setTextColor(this.getResources().getColor(R.color.user_getpwd_disabled_color));
			getCodeText.setText(ResourceUtils.getString(R.string.user_countdown, new Object[]{seconds + "s"}));
		}
	}

	@Override
	public void initData() {
        titlebar = (CustomTitlebar) this.findViewById(R.id.user_getpwd_titlebar);
        titlebar.showBackOnly(ResourceUtils.getString(R.string.user_getpwd_title));
        titlebar.setButtonOnClickCallback(new TitleBackCallback(this));

        accountEdit = (EditText) this.findViewById(R.id.user_getpwd_account_edit);

        verifyCodeEdit = (EditText) this.findViewById(R.id.user_getpwd_verifycode_edit);

        newPasswordEdit = (EditText) this.findViewById(R.id.user_getpwd_password_edit);

        getCodeText = (TextView) this.findViewById(R.id.user_getpwd_get_code_text);

        submitButton = (Button) this.findViewById(R.id.user_getpwd_submit_button);

        getCodeText.setOnClickListener(new GetCodeClickListener(this));

        submitButton.setOnClickListener(new SubmitPasswordClickListener(this));
    }

	@Override
	public void initView() {
		presenter = new UserGetPwdPresenter(this);
	}

	@Override
	public BasePresenter getPresenter() {
		return presenter;
	}

    public void setAccountText(String text) {
        accountEdit.setText(text);
    }

    public void setVerifyCodeText(String text) {
        verifyCodeEdit.setText(text);
    }

    @Override
    public boolean onKeyUp(int code, KeyEvent event) {
        // The back key is always consumed here and passed to presenter.handleBack; other keys keep
        // default handling.
        if (code == KeyEvent.KEYCODE_BACK)
            presenter.handleBack(false, true);
        else
            return super.onKeyUp(code, event);

        return true;

    }
}
