/*
 * A dialog for choosing a network name and entering a password, built from
 * view_custom_dialog_set_ssid. The constructor inflates the layout, sets the window attributes and
 * routes taps on the two buttons, the SSID row and the eye icon to one click handler. onCreate
 * then makes the frame the dialog's content. Button and row taps go to the IDialogsCallBack given
 * to setButtonProperty, while the eye icon switches password masking itself. The caller sets the
 * shown SSID with setSsid and reads the typed password with getmPwd.
 */
package com.cydalin.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ScreenUtils;
import com.cydalin.spotmau.R;

public class CustomDialogSetSsid extends Dialog {
	public enum ButtonType {
		leftButton,// 左/上按钮
		rightButton,// 右/下按钮
		ssidButton;// ssid 按钮
	}

	public interface IDialogsCallBack {// 点击按钮的回调接口
		public void DialogsCallBack(ButtonType dialogButton, CustomDialogSetSsid dialog);
	}

	private Context m_context = null;// 窗体上下文（应为弹出窗体的context通过构造函数存储）
	private Window m_window = null;// 窗体
	private LinearLayout m_dialogLayout = null;// 窗体的布局容器

	private LinearLayout leftButtonLayout, rightButtonLayout;// 左右按钮容器

	private IDialogsCallBack m_listener = null;// 用于处理点击事件的回调

	// 按钮的点击事件
	private View.OnClickListener m_buttonOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Button clicks are ignored until setButtonProperty sets a listener; the password eye
			// icon works without one.
			if (m_listener != null || v.getId() == R.id.ivPwd) {
				switch (v.getId()) {
				case R.id.dialog_left_button_layout:
					m_listener.DialogsCallBack(ButtonType.leftButton, CustomDialogSetSsid.this);
					break;
				case R.id.dialog_right_button_layout:
					m_listener.DialogsCallBack(ButtonType.rightButton, CustomDialogSetSsid.this);
					break;
				// A tap on the SSID row reports ssidButton to the callback.
				case R.id.llSsid:
					m_listener.DialogsCallBack(ButtonType.ssidButton, CustomDialogSetSsid.this);
					break;
				case R.id.ivPwd:
					shPwd();
					break;
				default:
					break;
				}
			}
		}
	};

	public CustomDialogSetSsid(Context context) {
		super(context, R.style.mydialog);
		this.m_context = context;
		this.m_window = this.getWindow();
		this.initView();
	}

	RelativeLayout rlSsid;
	TextView tvSsid;
	EditText etPwd;
	ImageView ivPwd;

	/**
	 * 获取窗体及控件
	 */
	private void initView() {
		m_dialogLayout = (LinearLayout) LayoutInflater.from(m_context)
				.inflate(R.layout.view_custom_dialog_set_ssid, null);

		leftButtonLayout = (LinearLayout) m_dialogLayout.findViewById(R.id.dialog_left_button_layout);
		rightButtonLayout = (LinearLayout) m_dialogLayout.findViewById(R.id.dialog_right_button_layout);

		rlSsid = (RelativeLayout) m_dialogLayout.findViewById(R.id.llSsid);
		tvSsid = (TextView) m_dialogLayout.findViewById(R.id.tvSsid);
		etPwd = (EditText) m_dialogLayout.findViewById(R.id.etPwd);
		ivPwd = (ImageView) m_dialogLayout.findViewById(R.id.ivPwd);

		// Listeners are registered once here, so whether a tap reaches a callback depends only on
		// the m_listener check in the click handler.
		leftButtonLayout.setOnClickListener(m_buttonOnClick);
		rightButtonLayout.setOnClickListener(m_buttonOnClick);
		rlSsid.setOnClickListener(m_buttonOnClick);
		ivPwd.setOnClickListener(m_buttonOnClick);

		setProperty();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls Dialog's own setContentView so the inflated frame becomes the window content.
		super.setContentView(m_dialogLayout);
	}

	/**
	 * 设置窗体按钮的属性
	 * 
	 * @param button_Listener
	 */
	public void setButtonProperty(IDialogsCallBack button_Listener) {
		this.m_listener = button_Listener;
	}

	/**
	 * 设置窗体其他属性
	 */
	private void setProperty() {
		WindowManager.LayoutParams wl = m_window.getAttributes();

		wl.alpha = 1.0f;
		wl.gravity = Gravity.CENTER;
		wl.width = ScreenUtils.GetScreenScaleSize(280);
		m_window.setAttributes(wl);
	}

	/**
	 * Starts false, so the first eye tap applies the password mask and the second reveals the
	 * text; each tap flips the flag after applying the current method.
	 */
	private boolean isShowPwd = false;

	private void shPwd() {
		if (isShowPwd) {
			// 显示密码
			etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		isShowPwd = !isShowPwd;
	}

	String mSsid, mPwd;

	/**
	 * Returns the value last passed to setSsid, not the text view's current contents.
	 */
	public String getmSsid() {
		return mSsid;
	}

	public void setSsid(String mSsid) {
		this.mSsid = mSsid;
		tvSsid.setText(mSsid);
		tvSsid.invalidate();
	}

	public String getmPwd() {
		// Reads the password field's current text; the value stored by setmPwd is not used here.
		return etPwd.getText().toString();
	}

	public void setmPwd(String mPwd) {
		this.mPwd = mPwd;
	}

}
