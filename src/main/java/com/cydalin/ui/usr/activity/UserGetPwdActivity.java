/*
 * Password reset form: the user enters an account, a verification code and a new password, then
 * submits them to GetPasswordPresenter. bindViews wires a text watcher and a focus listener to
 * each of the three fields. Each watcher toggles that field's clear icon and reruns
 * updateSubmitEnabled, so submit is enabled only while all three fields have text. The get-code
 * view is enabled only while the account has text, and sends the account to
 * presenter.requestVerificationCode; setCountdown forwards countdown updates to that view. The
 * back key and the titlebar back button both go through presenter.finishWithResult(3).
 */
package com.cydalin.ui.usr.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.controller.GetPasswordPresenter;
import com.cydalin.ui.usr.adapter.CustomGetVerCodeTextView;
import com.cydalin.ui.view.CustomTitlebar;
import app.base.BasePresenter;

public class UserGetPwdActivity extends BaseActivity
		implements View.OnClickListener {
	private GetPasswordPresenter presenter;
	private CustomTitlebar titlebar;
	private ImageView accountClearView;
	private ImageView codeClearView;
	private ImageView newPwdClearView;
	private ImageView pwdEyeView;
	private EditText accountEdit;
	private EditText codeEdit;
	private EditText newPwdEdit;
	private CustomGetVerCodeTextView verCodeView;
	/**
	 * Copies of the field texts, taken only at click time and not kept in step with typing.
	 */
	private String account, newPwd, code;
	private Button submitButton;

	private void submitReset() {
		account = accountEdit.getText().toString();
		newPwd = newPwdEdit.getText().toString();
		code = codeEdit.getText().toString();
		// Reads each field at click time; the button can only be clicked while all three are
		// non-empty.
		presenter.resetPassword(account, newPwd, code);
	}

	private void updateSubmitEnabled() {
		// Any single empty field disables submit.
		if (StringUtils
				.isEmpty(accountEdit.getText().toString())
				|| StringUtils
				.isEmpty(newPwdEdit.getText().toString())
				|| StringUtils
				.isEmpty(codeEdit.getText().toString())) {
			submitButton.setEnabled(false);
		} else {

			submitButton.setEnabled(true);
		}
	}

	private void setPasswordVisible(boolean show) {
		if (show) {
			// HideReturnsTransformationMethod shows the characters in plain text;
			// PasswordTransformationMethod masks them.
			newPwdEdit.setTransformationMethod(
					HideReturnsTransformationMethod.getInstance());
			pwdEyeView.setImageResource(R.drawable.share_visible_n);
		} else {
			newPwdEdit.setTransformationMethod(
					PasswordTransformationMethod.getInstance());
			pwdEyeView.setImageResource(R.drawable.share_invisible_p);
		}
		// Changing the transformation resets the cursor, so it is moved back to the end. This step
		// is skipped when the field is empty.
		if (newPwdEdit.getText().length() > 0) {
			newPwdEdit.setSelection(newPwdEdit.length());
		}
	}

	public void setAccount(String account) {
		// Setting text fires the account watcher, which shows the clear icon, enables the get-code
		// view and rechecks submit, as long as bindViews has already registered it.
		accountEdit.setText(account);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_pwdreset_account_clear:
				// Clearing fires the field's watcher, which hides its clear icon and disables
				// submit; for the account it also disables the get-code view.
				accountEdit.setText("");
				break;
			case R.id.iv_pwdreset_code_clear:
				codeEdit.setText("");
				break;
			case R.id.iv_pwdreset_newpwd_clear:
				newPwdEdit.setText("");
				break;
			case R.id.iv_pwdreset_pwdeye:
				// The eye's selected state holds the visibility: each tap flips it and then
				// applies the matching transformation.
				pwdEyeView.setSelected(!pwdEyeView.isSelected());
				setPasswordVisible(pwdEyeView.isSelected());
				break;
			case R.id.tv_get_ver_code: {
				// Only the account is sent for a code. A disabled view receives no clicks, so this
				// runs only while the account has text.
				account = accountEdit.getText().toString();
				presenter.requestVerificationCode(account);
			}
			break;
			case R.id.btn_submit:
				submitReset();
				break;
			default:
				break;
		}
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Handled on key up and consumed without calling super, so Activity's own back
			// handling does not run. Leaving goes through the same finishWithResult(3) call as the
			// titlebar back button.
			presenter.finishWithResult(3);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override public BasePresenter getPresenter() {
		return presenter;
	}

	@Override public void setUp() {
		// The click handlers and titlebar callback wired in bindViews call this presenter, so it
		// has to exist before any of them fire.
		presenter = new GetPasswordPresenter(this);
	}

	@Override public void bindViews() {
		titlebar = (CustomTitlebar) findViewById(
				R.id.tb_usergetpwd_titlebar);
		titlebar.showBackAndTitle(
				ResourceUtils.getString(R.string.getpwd_title));
		titlebar.setButtonOnClickCallback(
				new CustomTitlebar.ButtonClickCallback() {
					@Override public void onButtonClick(
							CustomTitlebar.ButtonType buttonType,
							View v) {
						switch (buttonType) {
							case LeftimgBtn:
								presenter.finishWithResult(3);
								break;
							default:
								break;
						}
					}
				});

		accountEdit = (EditText) findViewById(
				R.id.et_pwdreset_account);
		codeEdit = (EditText) findViewById(
				R.id.et_pwdreset_code);
		newPwdEdit = (EditText) findViewById(
				R.id.et_pwdreset_newpwd);

		codeClearView = (ImageView) findViewById(
				R.id.iv_pwdreset_code_clear);
		accountClearView = (ImageView) findViewById(
				R.id.iv_pwdreset_account_clear);
		newPwdClearView = (ImageView) findViewById(
				R.id.iv_pwdreset_newpwd_clear);
		pwdEyeView = (ImageView) findViewById(
				R.id.iv_pwdreset_pwdeye);

		verCodeView = (CustomGetVerCodeTextView) findViewById(
				R.id.tv_get_ver_code);
		submitButton = (Button) findViewById(R.id.btn_submit);

		// Both start disabled; the text watchers enable them once the fields have text.
		submitButton.setEnabled(false);
		verCodeView.setEnabled(false);
		accountClearView.setOnClickListener(this);
		codeClearView.setOnClickListener(this);
		newPwdClearView.setOnClickListener(this);
		pwdEyeView.setOnClickListener(this);
		verCodeView.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		accountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s,
			                              int start, int count,
			                              int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start,
			                          int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty account hides the clear icon and disables the get-code view, so no code
				// can be requested without an account.
				if (s != null && s.length() > 0) {
					accountClearView.setVisibility(View.VISIBLE);
					verCodeView.setEnabled(true);
				} else {
					accountClearView.setVisibility(View.GONE);
					verCodeView.setEnabled(false);
				}
				updateSubmitEnabled();
			}
		});

		accountEdit.setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					@Override public void onFocusChange(View v,
					                                    boolean hasFocus) {
						// On focus the clear icon appears only if the field already has text.
						// Losing focus always hides it, even with text present, until the next
						// edit fires the watcher.
						if (hasFocus && !StringUtils.isEmpty(
								accountEdit
										.getText()
										.toString())) {
							accountClearView
									.setVisibility(View.VISIBLE);
						} else {
							accountClearView
									.setVisibility(View.GONE);
						}
					}
				});

		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s,
			                              int start, int count,
			                              int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start,
			                          int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same pattern as the account watcher, without the get-code view.
				if (s != null && s.length() > 0) {
					codeClearView.setVisibility(View.VISIBLE);
				} else {
					codeClearView.setVisibility(View.GONE);
				}
				updateSubmitEnabled();
			}
		});

		codeEdit.setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					@Override public void onFocusChange(View v,
					                                    boolean hasFocus) {
						if (hasFocus && !StringUtils.isEmpty(
								codeEdit.getText()
										.toString())) {
							codeClearView
									.setVisibility(View.VISIBLE);
						} else {
							codeClearView
									.setVisibility(View.GONE);
						}
					}
				});

		newPwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s,
			                              int start, int count,
			                              int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start,
			                          int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same pattern for the new password; every edit in any of the three fields ends in
				// updateSubmitEnabled.
				if (s != null && s.length() > 0) {
					newPwdClearView.setVisibility(View.VISIBLE);
				} else {
					newPwdClearView.setVisibility(View.GONE);
				}
				updateSubmitEnabled();
			}
		});

		newPwdEdit.setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					@Override public void onFocusChange(View v,
					                                    boolean hasFocus) {
						if (hasFocus && !StringUtils.isEmpty(
								newPwdEdit.getText()
										.toString())) {
							newPwdClearView
									.setVisibility(View.VISIBLE);
						} else {
							newPwdClearView
									.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override public int getLayoutId() {
		return R.layout.activity_usergetpwd;
	}

	/**
	 * millis and isTick are passed through unchanged; CustomGetVerCodeTextView draws the
	 * countdown.
	 */
	public void setCountdown(long millis, boolean isTick) {
		verCodeView.updateCountdown(millis, isTick);
	}
}
