/*
 * Screen for binding a mobile number: the user requests a verification code, then submits phone,
 * code and password, which are handed as typed to BindUserMController. The base class drives setup
 * through getContentViewLayoutId, initViewsAndListeners and initUIControllers. setGetCodeEnable
 * and updateButtonCount are public hooks for changing the get-code label from outside, and a back
 * press must be repeated within two seconds to leave.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.ui.settings.controller.BindUserMController;
import com.cydalin.spotmau.R;

public class BindUserMobileActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText mPhoneTxt;
	private EditText mCodeTxt;
	private EditText mPwd1;
	private TextView mGetCode;
	private TextView mToLogin;
	private Button mBindBtn;
	private TextView mTxtHint;
	
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show it.
	 */
	private long mWantedExitFirstTime = 0;
	
	// controller
	private BindUserMController mController;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.activity_userbindmobile;
	}

	@Override
	public void initViewsAndListeners() {
		mPhoneTxt = (EditText) findViewById(R.id.et_bindmobile_mobile);
		mCodeTxt = (EditText) findViewById(R.id.et_bindmobile_code);
		mPwd1 = (EditText) findViewById(R.id.et_bindmobile_pwd);
		mGetCode = (TextView) findViewById(R.id.tv_bindmobile_getcode);
		mGetCode.setOnClickListener(this);
		mToLogin = (TextView) findViewById(R.id.tv_bindmobile_tologin);
		mToLogin.setOnClickListener(this);
		mTxtHint = (TextView) findViewById(R.id.tv_bindmobile_hint);
		
		mBindBtn = (Button) findViewById(R.id.btn_bindmobile_bind);
		mBindBtn.setOnClickListener(this);

		mTitlebar = (CustomTitlebar) findViewById(R.id.tb_bindmobile_titlebar);
		// The bar shows only a title here.
		mTitlebar.initViewOnlyTitle("登录");
	}

	private CustomTitlebar mTitlebar;
	
	@Override
	public BaseController getUIMainController() {
		return mController;
	}

	@Override
	public void initUIControllers() {
		mController = new BindUserMController(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bindmobile_getcode:
			// The text goes to the controller as typed; this class does no validation.
			mController.getRegisterCaptcha(mPhoneTxt.getText().toString());
			break;

		case R.id.btn_bindmobile_bind:
			mController.finishBind(mPhoneTxt.getText().toString(),
					mCodeTxt.getText().toString(),
					mPwd1.getText().toString());
			break;
			
		case R.id.tv_bindmobile_tologin:
			mController.toLogin();
			// Closes this screen after handing off to the login flow.
			finish();
			break;
		}
	}
	
	/**
	 * 获取验证码按钮
	 * @param flag
	 */
	public void setGetCodeEnable(boolean flag){
		// Only toggles clickability; updateButtonCount separately changes enabled state, colour
		// and text.
		mGetCode.setClickable(flag);
	}
	
	/**
	 * flag true restores the normal label and colour; otherwise the label is disabled and shows
	 * the count with an "s" suffix, so 42 is inserted into the retry string as "42s".
	 */
	public void updateButtonCount(long millisUntilFinished, boolean flag) {
		if (flag) {
			mGetCode.setEnabled(true);
			mGetCode.setTextColor(getResources().getColor(R.color.text_green_nomal));
			mGetCode.setText(ResourceUtils.getResourcesString(R.string.userregister_getcode));
		} else {
			mGetCode.setEnabled(false);
			mGetCode.setTextColor(getResources().getColor(R.color.text_green_thin_nomal));
			mGetCode.setText(ResourceUtils.getResourcesString(R.string.userregister_getcode_again, millisUntilFinished + "s"));
		}
	}

	@Override
	public void onBackPressed() {
		long nowTime = System.currentTimeMillis();
		// A second press within 2000 ms of the hinted press closes the screen; a later press shows
		// the hint again and restarts the window.
		if (nowTime - mWantedExitFirstTime > 2 * 1000) {
			Toast.makeText(this, getString(R.string.app_devlist_exit_hint), Toast.LENGTH_SHORT).show();
			mWantedExitFirstTime = nowTime;
		} else {
			super.onBackPressed();
		}
	}

}
