/*
 * Builds a dialog whose buttons are whole layouts rather than plain text views. The constructor
 * inflates the layout once with a title, a message, a replaceable content container and two button
 * areas. onCreate installs the root, and the setContentView overloads fill only the inner
 * container. Taps on the button layouts go to one ImageDialogCallback, but the click listener is
 * attached only when setCallback is called. The labels inside the layouts are set separately
 * through setButtonTexts.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

/**
 * 带自定义图片的对话框
 */

public class CustomImageViewDialog extends BaseDialog {

    private LinearLayout rootView = null;
    private TextView titleView = null; // 标题view
    private LinearLayout leftButtonLayout; // 左侧button
    private LinearLayout rightButtonLayout; // 右侧button
    private TextView leftButtonText;
    private TextView rightButtonText;
    private TextView messageView = null; // 文本内容显示区域view
    private LinearLayout switchLayout = null; // 内容区域，此对话框比较通用，内容区域设计为可替换成各种view的容器
    protected Context context;

    /**
     * Tells the callback which button layout was tapped.
     */
    public enum ButtonType {
        leftButton, rightButton,
    }

    public CustomImageViewDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
        getWindow();
        initViews();
    }

    /**
     * Caches the title, message, content container, both button layouts and their labels. The
     * layouts receive the clicks, while the labels only hold text.
     */
    private void initViews() {
        rootView = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.view_custom_imange_dialog, null);
        switchLayout = (LinearLayout) rootView
                .findViewById(R.id.control_customize_dialog_view_switch);
        messageView = (TextView) rootView
                .findViewById(R.id.control_customize_dialog_text);
        titleView = (TextView) rootView
                .findViewById(R.id.control_customize_title);
        View dividerView = rootView.findViewById(R.id.dialog_btn_devider);
        View titleBottomLine = rootView.findViewById(R.id.title_bottom_line);
        View bottomLine = rootView.findViewById(R.id.view_bottom_line);
        LinearLayout bottomButtonBar = (LinearLayout) rootView
                .findViewById(R.id.ll_bottom_btn);
        leftButtonLayout = (LinearLayout) rootView
                .findViewById(R.id.dialog_left_button_layout);
        rightButtonLayout = (LinearLayout) rootView
                .findViewById(R.id.dialog_right_button_layout);

        leftButtonText = (TextView) rootView.findViewById(R.id.dialog_left_button_text);
        rightButtonText = (TextView) rootView.findViewById(R.id.dialog_right_button_text);

    }

    // set the title of dialog.
    @Override
    public void setTitle(CharSequence title) {
        // A null title leaves the title view's visibility and text unchanged.
        if (title != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string id through ResourceUtils and makes the title visible whenever the
        // title view exists.
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(ResourceUtils.getString(titleId));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base-class setContentView is needed because this class's overloads put views into
        // switchLayout rather than making them the window content.
        super.setContentView(rootView);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override
    public void setContentView(int layoutResId) {
        inflateContent(layoutResId, null);
    }

    /**
     * Inflates the resource with no parent and puts the result into the content container,
     * replacing what was there; params may be null.
     */
    public void inflateContent(int layoutResId, ViewGroup.LayoutParams params) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        setContentView(view, params);
    }

    public void setMessage(String messageText) {
        if (messageView != null) {
            messageView.setText(messageText);
        }
    }

    /**
     * 替换内容区域的view
     * params为null时使用默认布局参数
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (switchLayout == null) {
            return;
        }
        // Old children are removed before the null check, so a null view leaves the content area
        // empty rather than unchanged.
        if (switchLayout.getChildCount() > 0) {
            switchLayout.removeAllViews();
        }
        if (view == null) {
            return;
        }
        if (params == null) {
            switchLayout.addView(view);
        } else {
            switchLayout.addView(view, params);
        }
    }

    /**
     * One handler for both button layouts; it receives the side that was tapped and this dialog.
     */
    public interface ImageDialogCallback {
        void onButtonClick(ButtonType buttonType, CustomImageViewDialog dialog);
    }

    /**
     * Dispatches on the button layout ids, since those are the views the listener is attached to.
     * Taps with no callback set, or from any other id, are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                switch (v.getId()) {
                    case R.id.dialog_left_button_layout:
                        callback.onButtonClick(ButtonType.leftButton,
                                CustomImageViewDialog.this);
                        break;
                    case R.id.dialog_right_button_layout:
                        callback.onButtonClick(ButtonType.rightButton,
                                CustomImageViewDialog.this);
                        break;
                }
            }
        }
    };

    /**
     * Null until setCallback runs, and read at tap time by clickListener.
     */
    private ImageDialogCallback callback = null;

    /**
     * The listener is attached only here, so the button layouts report nothing until a callback
     * has been set at least once.
     */
    public void setCallback(ImageDialogCallback callback) {
        this.callback = callback;
        leftButtonLayout.setOnClickListener(clickListener);
        rightButtonLayout.setOnClickListener(clickListener);
    }

    /**
     * 左右两个button的文本
     */
    public void setButtonTexts(String leftButtonText, String rightButtonText) {
        // A null text keeps that label's current text; neither button is hidden. The parameters
        // shadow the label fields, so the fields are reached through this.
        if (leftButtonText != null) {
            this.leftButtonText.setText(leftButtonText);
        }
        if (rightButtonText != null) {
            this.rightButtonText.setText(rightButtonText);
        }
    }

}
