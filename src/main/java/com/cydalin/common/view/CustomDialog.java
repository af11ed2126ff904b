/*
 * A dialog with a fixed frame inflated from view_custom_dialog: title, message, two tappable
 * button containers and a switch area into which callers put their own content. The constructor
 * inflates the frame and sets the window attributes, but the frame becomes the dialog's content
 * only in onCreate. onCreate calls Dialog's setContentView directly, because the overrides here
 * send content into the switch area instead. After setButtonProperty, button taps go to a single
 * IDialogsCallBack with the button type.
 */
package com.cydalin.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.ScreenUtils;
import com.cydalin.spotmau.R;

public class CustomDialog extends Dialog {
	public enum ButtonType {
		leftButton,// 左/上按钮
		rightButton// 右/下按钮
	}

	public interface IDialogsCallBack {// 点击按钮的回调接口
		public void DialogsCallBack(ButtonType dialogButton,
				CustomDialog dialog);
	}

	private Context m_context = null;// 窗体上下文（应为弹出窗体的context通过构造函数存储）
	private Window m_window = null;// 窗体
	private LinearLayout m_dialogLayout = null;// 窗体的布局容器
	private LinearLayout m_switchView = null;// 要切换的区域（存放控件的容器）
	private LinearLayout leftButtonLayout, rightButtonLayout;// 左右按钮容器
	private TextView leftButton;// 文本按钮
	private TextView rightButton;// 文本按钮

	private TextView dialogTitleText = null;// 显示title
	private TextView dialogMsgText = null;// 显示提示消息
	private View mBtnDevider = null;// 按钮区的分割线
	private View mTitleBottomLine = null; // Title的分割线

	private IDialogsCallBack m_listener = null;// 用于处理点击事件的回调

	// 按钮的点击事件
	private View.OnClickListener m_buttonOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches on the clicked container's ID, not the text view's, so only the two
			// layouts registered in setButtonProperty reach the callback.
			if (m_listener != null) {
				switch (v.getId()) {
				case R.id.dialog_left_button_layout:
					m_listener.DialogsCallBack(ButtonType.leftButton,
							CustomDialog.this);
					break;
				case R.id.dialog_right_button_layout:
					m_listener.DialogsCallBack(ButtonType.rightButton,
							CustomDialog.this);
					break;
				default:
					break;
				}
			}
		}
	};

	public CustomDialog(Context context) {
		super(context, R.style.mydialog);
		this.m_context = context;
		// The window is captured here so that initView, through setProperty, can set its size and
		// position before the dialog is shown.
		this.m_window = this.getWindow();
		this.initView();
	}

	/**
	 * 获取窗体及控件
	 */
	private void initView() {
		m_dialogLayout = (LinearLayout) LayoutInflater.from(m_context).inflate(
				R.layout.view_custom_dialog, null);
		m_switchView = (LinearLayout) m_dialogLayout
				.findViewById(R.id.control_customize_dialog_view_switch);
		dialogMsgText = (TextView) m_dialogLayout
				.findViewById(R.id.control_customize_dialog_text);
		dialogTitleText = (TextView) m_dialogLayout
				.findViewById(R.id.control_customize_title);
		mBtnDevider = m_dialogLayout.findViewById(R.id.dialog_btn_devider);
		mTitleBottomLine = m_dialogLayout.findViewById(R.id.title_bottom_line);
		leftButtonLayout = (LinearLayout) m_dialogLayout
				.findViewById(R.id.dialog_left_button_layout);
		rightButtonLayout = (LinearLayout) m_dialogLayout
				.findViewById(R.id.dialog_right_button_layout);
		leftButton = (TextView) m_dialogLayout
				.findViewById(R.id.dialog_left_button_text);
		rightButton = (TextView) m_dialogLayout
				.findViewById(R.id.dialog_right_button_text);
		setProperty();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls super because this class's own setContentView would add the frame into its own
		// switch area instead of making it the window content.
		super.setContentView(m_dialogLayout);
	}

	@Override
	public void setContentView(final int layoutResID) {
		// With null params the inflated view is added using the switch area's default layout
		// params.
		this.setContentView(layoutResID, null);
	}

	public void setContentView(final int layoutResID,
			final ViewGroup.LayoutParams viewParams) {
		View view_load = LayoutInflater.from(m_context).inflate(layoutResID,
				null);
		this.setContentView(view_load, viewParams);
	}

	@Override
	public void setContentView(final View view, final ViewGroup.LayoutParams viewParams) {
		// Each call replaces the switch area's children; a null view just empties it, and nothing
		// happens if the switch area was not found.
		if (m_switchView != null) {
			if (m_switchView.getChildCount() > 0) {
				m_switchView.removeAllViews();
			}
			if (view != null) {
				if (null == viewParams) {
					m_switchView.addView(view);
				} else {
					m_switchView.addView(view, viewParams);
				}

			}
		}
	}

	@Override
	public void setContentView(final View view) {
		// Views passed without params fill the width and wrap their height.
		this.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setTitle(int messageID) {
		if (null != dialogTitleText) {
			dialogTitleText.setVisibility(View.VISIBLE);
			// Makes the title view visible whenever a title is set, and resolves the text through
			// ResourceUtils.
			dialogTitleText.setText(ResourceUtils.getResourcesString(messageID));
		}
	}

	/**
	 * 设置主提示,ID
	 * 
	 * @param messageID
	 */
	public void setMessage(int messageID) {
		this.setMessage(ResourceUtils.getResourcesString(messageID));
	}

	/**
	 * 设置主提示
	 * 
	 * @param messageStr
	 */
	public void setMessage(String messageStr) {
		if (dialogMsgText != null) {
			dialogMsgText.setText(messageStr);
		}
	}

	/**
	 * 提示的文字的对齐方式为左对齐
	 */
	public void setMessageAlignLeft() {
		if (m_switchView != null) {
			// Shrinks the switch area to wrap its content and left-aligns the message text within
			// it.
			LinearLayout.LayoutParams lpLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			dialogMsgText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			m_switchView.setLayoutParams(lpLayoutParams);
		}
	}

	/**
	 * 设置按钮的文本,id
	 * 
	 * @param leftButtonTextID
	 * @param rightButtonTextID
	 */
	public void setButtonText(int leftButtonTextID, int rightButtonTextID) {
		// Both IDs must be positive; if either is 0, neither button's text changes.
		if (leftButtonTextID > 0 && rightButtonTextID > 0) {
			setButtonText(ResourceUtils.getResourcesString(leftButtonTextID),
					ResourceUtils.getResourcesString(rightButtonTextID));
		}
	}

	/**
	 * 设置按钮的文本
	 * 
	 * @param leftButtonText
	 * @param rightButtonText
	 */
	public void setButtonText(String leftButtonText, String rightButtonText) {
		// A null string leaves that button's current text as it is.
		if (null != leftButtonText) {
			this.leftButton.setText(leftButtonText);
		}
		if (null != rightButtonText) {
			this.rightButton.setText(rightButtonText);
		}
	}

	/**
	 * 设置窗体按钮的属性
	 * 
	 * @param button_Listener
	 */
	public void setButtonProperty(IDialogsCallBack button_Listener) {
		// Calling this again swaps the callback; both containers share the same click listener.
		this.m_listener = button_Listener;
		leftButtonLayout.setOnClickListener(m_buttonOnClick);
		rightButtonLayout.setOnClickListener(m_buttonOnClick);
	}

	/**
	 * 设置窗体其他属性
	 */
	public void setProperty() {
		WindowManager.LayoutParams wl = m_window.getAttributes();

		// Fully opaque and centred, with the width scaled from 280 by ScreenUtils.
		wl.alpha = 1.0f;
		wl.gravity = Gravity.CENTER;
		wl.width = ScreenUtils.GetScreenScaleSize(280);
		m_window.setAttributes(wl);

	}

	/**
	 * 显示按钮分割线
	 * 
	 * @param show
	 */
	public void showBtnDevider(boolean show) {
		if (show) {
			mBtnDevider.setVisibility(View.VISIBLE);
		} else {
			mBtnDevider.setVisibility(View.GONE);
		}
	}

	/**
	 * 标题居中显示
	 */
	public void setTitleCenter() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogTitleText
				.getLayoutParams();
		// Changes the gravity on the title's existing layout params object and also centres the
		// text inside the title view.
		params.gravity = Gravity.CENTER;
		dialogTitleText.setGravity(Gravity.CENTER);
	}

	public void showTitleBottomLine(boolean show) {
		if (show) {
			mTitleBottomLine.setVisibility(View.VISIBLE);
		} else {
			mTitleBottomLine.setVisibility(View.GONE);
		}
	}

	public void setTitleColor(int idRes) {
		dialogTitleText.setTextColor(ResourceUtils.getResourcesColor(idRes));
	}
}
