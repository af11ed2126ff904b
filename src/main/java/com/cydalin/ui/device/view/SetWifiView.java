/*
 * Form with an SSID field, a password field and two icons, reporting icon clicks and password
 * edits to OnSetWifiClickListener. The editable flag decides whether the SSID field may take
 * focus. When it is false, clicks, long presses and focus loss all lock the SSID field again and
 * push focus to the password. The password icon's selected state acts as the show or hide toggle
 * for the password text.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;

/**
 * 设置WiFi视图
 */
public class SetWifiView extends LinearLayout implements View.OnClickListener {

	private ImageView ssidIcon;
	private EditText ssidEdit;
	private ImageView pwdIcon;
	private EditText pwdEdit;
	private OnSetWifiClickListener clickListener;
	/**
	 * When false the SSID field is kept non-focusable; initView starts it as true.
	 */
	private boolean editable;

	public SetWifiView(Context context) {
		super(context);
		initView(context);
	}

	public SetWifiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SetWifiView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public String getPwd() {
		return pwdEdit.getText().toString();
	}

	public String getSSID() {
		return ssidEdit.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_wifi_pwd:
			// In locked mode, each icon click first re-locks the SSID field and moves focus to the
			// password.
			if (!editable) {
				setFieldsFocusable(false);
			}
			// The icon's selected state is the single record of whether the password is shown.
			pwdIcon.setSelected(!pwdIcon.isSelected());
			updatePasswordVisibility(pwdIcon.isSelected());
			break;
		case R.id.iv_wifi_ssid:
			if (!editable) {
				setFieldsFocusable(false);
			}
			if (clickListener != null) {
				clickListener.onSsidIconClick(v);
			}
			break;
		}
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		setFieldsFocusable(editable);
	}

	public void setOnSetWifiClickListener(OnSetWifiClickListener listener) {
		clickListener = listener;
	}

	public void setPasswordMaxLen(int len) {
		// Replaces any existing input filters with this one length filter.
		pwdEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(len) });
	}

	public void setSSID(String ssid) {
		ssidEdit.setText(ssid);
		// When editable, focus goes to the SSID field if the name is empty, otherwise to the
		// password.
		if (editable)
			requestFocusOn(TextUtils.isEmpty(ssid));
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_set_wifi, this);

		// 设置方向
		setOrientation(VERTICAL);

		// SSID编辑框
		ssidEdit = (EditText) findViewById(R.id.edit_wifi_ssid);
		// With true, setFieldsFocusable touches only ssidEdit, which is why this can run before
		// pwdEdit is looked up.
		setEditable(true);
		ssidEdit.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press so the field's own long-click handling
				// does not run while locked.
				if (!editable && (!ssidEdit.isFocusable())) {
					setFieldsFocusable(false);
					return true;
				}
				return false;
			}
		});
		ssidEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus while locked re-locks the field and hands focus to the password.
				if (editable)
					return;
				if (!hasFocus) {
					setFieldsFocusable(false);
				}
			}
		});

		// SSID图标
		ssidIcon = (ImageView) findViewById(R.id.iv_wifi_ssid);
		ssidIcon.setOnClickListener(this);

		// 密码图标
		pwdIcon = (ImageView) findViewById(R.id.iv_wifi_pwd);
		pwdIcon.setOnClickListener(this);

		// 密码编辑框
		pwdEdit = (EditText) findViewById(R.id.et_wifi_pwd);
		// Runs after setEditable(true) gave focus to the SSID, so the password field ends up
		// focused at start.
		pwdEdit.requestFocus();
		pwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every change is forwarded together with the field, including deletions that
				// leave it empty.
				if (clickListener != null) {
					clickListener.onPasswordChanged(pwdEdit, s);
				}
			}
		});
	}

	public void requestFocusOn(boolean ssid) {
		if (ssid) {
			ssidEdit.requestFocus();
		} else {
			pwdEdit.requestFocus();
		}
	}

	/**
	 * 设置SSID编辑框是否可获取焦点
	 *
	 * @param focusable
	 *            true获取焦点
	 */
	private void setFieldsFocusable(boolean focusable) {
		ssidEdit.setFocusableInTouchMode(focusable);
		ssidEdit.setFocusable(focusable);
		// Unlocking focuses the SSID field; locking focuses the password field.
		requestFocusOn(focusable);
	}

	private void updatePasswordVisibility(boolean showPassword) {
		if (showPassword) {
			pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			pwdIcon.setImageResource(R.drawable.share_visible_n);
		} else {
			pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pwdIcon.setImageResource(R.drawable.share_invisible_p);
		}
		String pwd = getPwd();
		// Puts the cursor at the end of the text after switching the transformation, or at 0 when
		// empty.
		pwdEdit.setSelection(TextUtils.isEmpty(pwd) ? 0 : pwd.length());
	}

	/**
	 * Callbacks for password edits and SSID icon clicks; either may be absent, as each call site
	 * checks for null.
	 */
	public static interface OnSetWifiClickListener {
		void onPasswordChanged(View view, Editable ed);

		void onSsidIconClick(View view);
	}
}
