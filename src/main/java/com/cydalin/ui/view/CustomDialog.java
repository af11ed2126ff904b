/*
 * Builds a reusable dialog from one inflated layout. The layout holds a title, a text message, a
 * replaceable content container and a bottom bar with left and right buttons. The constructor
 * inflates the layout and caches the child views, so setters can be called before the dialog is
 * shown; onCreate then installs the cached root as the window content. The setContentView
 * overloads put views inside the inner container instead of replacing the whole dialog. Taps on
 * the buttons go through one shared listener that tells a single DialogCallback which side was
 * pressed, and many setters are aliases that forward to the same few implementations.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

public class CustomDialog extends BaseDialog {

    /**
     * Top-level view of the inflated layout. It is set once in initViews and handed to the window
     * in onCreate, so it exists before the dialog is created.
     */
    private LinearLayout rootView = null;
    private TextView titleView = null; // 标题view
    private TextView leftButton; // 左侧button
    private TextView rightButton; // 右侧button
    private TextView messageView = null; // 文本内容显示区域view
    private View dividerView = null; // 按钮分隔线（两按钮布局时使用）
    protected LinearLayout switchLayout = null; // 内容区域，此对话框比较通用，内容区域设计为可替换成各种view的容器
    private LinearLayout bottomButtonBar; // 底部按钮区域

    /**
     * Used to inflate both the dialog layout and any replacement content views; it is protected,
     * so subclasses can inflate with it as well.
     */
    protected Context context;

    /**
     * Tells the callback which of the two bottom buttons was tapped; only clickListener passes
     * these values.
     */
    public enum ButtonType {
        @SuppressWarnings("unused")
        leftButton,
        @SuppressWarnings("unused")
        rightButton,
    }

    /**
     * Views are inflated here rather than in onCreate, so callers can set the title, message and
     * buttons right after construction, before showing the dialog runs onCreate.
     */
    public CustomDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
        getWindow();
        initViews();
    }

    /**
     * Looks up each child by id in the freshly inflated root. titleBottomLine and bottomLine are
     * declared lower in the class but are filled here too. The root is inflated with a null
     * parent, so no parent layout params are generated for it.
     */
    private void initViews() {
        rootView = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.view_custom_dialog, null);
        switchLayout = (LinearLayout) rootView
                .findViewById(R.id.control_customize_dialog_view_switch);
        messageView = (TextView) rootView
                .findViewById(R.id.control_customize_dialog_text);
        titleView = (TextView) rootView
                .findViewById(R.id.control_customize_title);
        dividerView = rootView.findViewById(R.id.dialog_btn_devider);
        titleBottomLine = rootView.findViewById(R.id.title_bottom_line);
        bottomLine = rootView.findViewById(R.id.view_bottom_line);
        bottomButtonBar = (LinearLayout) rootView
                .findViewById(R.id.ll_bottom_btn);
        leftButton = (TextView) rootView
                .findViewById(R.id.dialog_left_button_text);
        rightButton = (TextView) rootView
                .findViewById(R.id.dialog_right_button_text);
    }

    // set the title of dialog.
    @Override
    public void setTitle(CharSequence title) {
        // Only a non-null title shows the title view. A null title leaves its visibility and text
        // as they were, so hiding the title takes hideTitle.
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
        // The base-class setContentView is needed here: this class's own overloads put views
        // inside switchLayout, so calling them with rootView would try to nest the root inside its
        // own child container.
        super.setContentView(rootView);
    }

    @Override
    public void setContentView(View view) {
        // Passes null params, so the view is added to the content container with default layout
        // parameters.
        setContentView(view, null);
    }

    @Override
    public void setContentView(int layoutResId) {
        inflateContent(layoutResId, null);
    }

    /**
     * Inflates the resource with no parent and puts the result into the content container,
     * replacing whatever was there; params may be null.
     */
    public void inflateContent(int layoutResId, ViewGroup.LayoutParams params) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        setContentView(view, params);
    }

    /**
     * Looks up the string and passes it through setMessage, so the message view's null check still
     * applies.
     */
    public void setMessageRes(int messageRes) {
        setMessage(ResourceUtils.getString(messageRes));
    }

    public void setMessage(String messageText) {
        if (messageView != null) {
            messageView.setText(messageText);
        }
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * Changes the message text to left-aligned, vertically centered lines in place of the layout's
     * own gravity.
     */
    public void alignMessageLeft() {
        if (switchLayout != null) {
            messageView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
    }

    /**
     * Takes styled text so that its spans are kept; setMessage accepts only a plain String.
     */
    public void setSpannableMessage(SpannableStringBuilder builder) {
        if (null != messageView) {
            messageView.setText(builder);
        }
    }

    /**
     * Takes a color resource id, not a color value; ResourceUtils resolves it before it is
     * applied.
     */
    public void setTitleColor(int colorResId) {
        titleView.setTextColor(ResourceUtils.getColor(colorResId));
    }

    /**
     * 隐藏标题。
     */
    public void hideTitle() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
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
        // Old children are removed before the null-view check, so a null view empties the content
        // area. For example, after setContentView(form) followed by setContentView(null),
        // switchLayout has zero children.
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
     * One handler for both buttons. It receives the side that was tapped and this dialog, so the
     * handler can read the dialog's state or dismiss it.
     */
    public interface DialogCallback {
        void DialogsCallBack(ButtonType buttonType, CustomDialog dialog);
    }

    /**
     * Shared by both buttons and dispatches on the view id. A tap does nothing while no callback
     * is set, and ids other than the two button ids are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                switch (v.getId()) {
                    case R.id.dialog_left_button_text:
                        callback.DialogsCallBack(ButtonType.leftButton,
                                CustomDialog.this);
                        break;
                    case R.id.dialog_right_button_text:
                        callback.DialogsCallBack(ButtonType.rightButton,
                                CustomDialog.this);
                        break;
                }
            }
        }
    };

    /**
     * Null until setDialogCallback or one of its aliases runs. clickListener reads it at tap time,
     * so replacing it later takes effect on the next tap.
     */
    private DialogCallback callback = null;

    /**
     * The button listeners are attached only here, so this class reports no button taps until a
     * callback has been set. enableRightButton and disableRightButton later reattach or detach the
     * right button's listener.
     */
    public void setDialogCallback(DialogCallback callback) {
        this.callback = callback;
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }

    /**
     * GONE removes the bar from the layout entirely, so the content above it takes back its space.
     */
    public void setBottomButtonsVisible(boolean visible) {
        if (visible) {
            bottomButtonBar.setVisibility(View.VISIBLE);
        } else {
            bottomButtonBar.setVisibility(View.GONE);
        }
    }

    // 只显示右侧button
    public void showSingleButton() {
        // Hides the left button and the divider and makes the right button visible, but keeps the
        // right button's current background.
        leftButton.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void setDividerVisible(boolean visible) {
        if (visible) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }

    }

    // 左右两个button的文本
    public void setButtonTextRes(int leftButtonTextId, int rightButtonTextId) {
        // Both ids must be positive or nothing changes. For example, (0, R.string.ok) leaves both
        // buttons untouched, so a zero id cannot hide only the left button the way a null String
        // does in setButtonTexts.
        if (leftButtonTextId > 0 && rightButtonTextId > 0) {
            setButtonTexts(ResourceUtils.getString(leftButtonTextId),
                    ResourceUtils.getString(rightButtonTextId));
        }
    }

    /**
     * Same as setButtonTextRes; the overloads that follow, down to setMessageText, are thin
     * aliases that forward to the method each one calls.
     */
    public void setButtonTexts(int leftButtonTextId, int rightButtonTextId) {
        setButtonTextRes(leftButtonTextId, rightButtonTextId);
    }

    public void setButtons(int leftButtonTextId, int rightButtonTextId) {
        setButtonTextRes(leftButtonTextId, rightButtonTextId);
    }

    public void setButtonText(int leftButtonTextId, int rightButtonTextId) {
        setButtonTextRes(leftButtonTextId, rightButtonTextId);
    }

    public void setButtonText(String leftButtonText, String rightButtonText) {
        setButtonTexts(leftButtonText, rightButtonText);
    }

    public void setCallback(DialogCallback callback) {
        setDialogCallback(callback);
    }

    public void setButtonCallback(DialogCallback callback) {
        setDialogCallback(callback);
    }

    public void setContentText(String messageText) {
        setMessage(messageText);
    }

    public void setContentText(int messageRes) {
        setMessageRes(messageRes);
    }

    public void setContent(int messageRes) {
        setMessageRes(messageRes);
    }

    public void setMessageText(String messageText) {
        setMessage(messageText);
    }

    public void setMessageText(int messageRes) {
        setMessageRes(messageRes);
    }

    public void setButtonTexts(String leftButtonText, String rightButtonText) {
        // A null left text hides the left button, while a null right text only keeps the right
        // button's current text. The divider's visibility is not changed here.
        if (leftButtonText != null) {
            leftButton.setText(leftButtonText);
        } else {
            leftButton.setVisibility(View.GONE);
        }
        if (rightButtonText != null) {
            rightButton.setText(rightButtonText);
        }
    }

    /**
     * Takes a resolved color value, unlike setTitleColor, which takes a resource id.
     */
    public void setLeftButtonTextColor(int color) {
        leftButton.setTextColor(color);
    }

    public void setRightButtonTextColor(int color) {
        rightButton.setTextColor(color);
    }

    /**
     * Restores the main color, the enabled state and the shared listener. The listener must be
     * reattached because disableRightButton clears it.
     */
    public void enableRightButton() {
        setRightButtonTextColor(ResourceUtils.getColor(R.color.public_color_main));
        rightButton.setEnabled(true);
        rightButton.setOnClickListener(clickListener);
    }

    /**
     * Clears the listener as well as disabling the button, so taps are not reported to the
     * callback while it is greyed out.
     */
    public void disableRightButton() {
        setRightButtonTextColor(ResourceUtils.getColor(R.color.public_color_text_offline));
        rightButton.setEnabled(false);
        rightButton.setOnClickListener(null);
    }

    public LinearLayout getSwitchLayout() {
        return switchLayout;
    }

    /**
     * resid is a drawable resource applied to the whole dialog background.
     */
    public void setRootBackground(int resid) {
        rootView.setBackgroundResource(resid);
    }

    public void setRightButtonBackground(int resid) {
        rightButton.setBackgroundResource(resid);
    }

    /**
     * Separator lines found in initViews. The title line is toggled between VISIBLE and GONE, the
     * bottom line between VISIBLE and INVISIBLE.
     */
    private View bottomLine;
    private View titleBottomLine;

    public void setTitleBottomLineVisible(boolean visible) {
        if (visible) {
            titleBottomLine.setVisibility(View.VISIBLE);
        } else {
            titleBottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the line's space in the layout, so hiding it does not shift the buttons. The
     * other visibility toggles in this class use GONE instead.
     */
    public void setBottomLineVisible(boolean visible) {
        if (visible) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.INVISIBLE);
        }
    }

    public void setBottomBarBackground(int resID) {
        bottomButtonBar.setBackgroundResource(resID);
    }
    
    /**
     * Hides the left button and divider and gives the right button a drawable for filling the bar
     * alone. Unlike showSingleButton, it does not make the right button visible.
     */
    public void useSingleButtonLayout(){
    	leftButton.setVisibility(View.GONE);
        setDividerVisible(false);
        setRightButtonBackground(R.drawable.ripple_radius_bottom_10px_white_p);
    }

}
