/*
 * Builds its whole layout in code in the constructor: a white vertical panel holding the title,
 * the message, a frame for the screen's own view, and a row with two buttons. Both buttons route
 * through onButton, which passes the click to each listener that is set. setContentView is
 * overridden to fill that frame, so the panel itself is installed through super.setContentView.
 * The title and message stay hidden until text is given.
 */
package com.cydalin.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with an optional title, a message or a content view of the screen's own, and a left
 * (cancel) and a right (confirm) button. A button click goes to whichever listener is set:
 * OnButtonClickListener / OnActionListener get the dialog and BUTTON_LEFT or BUTTON_RIGHT,
 * OnClickCallback gets the button view and BUTTON_LEFT / BUTTON_RIGHT, DialogListener gets
 * DialogInterface.BUTTON_NEGATIVE / BUTTON_POSITIVE. The dialog stays open; listeners dismiss it.
 */
public class ActionDialog extends Dialog {
    /**
     * Values passed as which to OnButtonClickListener and OnActionListener, and as position to
     * OnClickCallback.
     */
    public static final int BUTTON_LEFT = 0;
    public static final int BUTTON_RIGHT = 1;

    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout contentView;
    private final LinearLayout buttonsView;
    private final Button leftButton;
    private final Button rightButton;

    private OnButtonClickListener buttonClickListener;
    private OnActionListener actionListener;
    private OnClickCallback clickCallback;
    private DialogListener dialogListener;

    public ActionDialog(Context context) {
        super(context);
        // Must come before any content is set, since Android refuses window features after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels: at density 2.0, pad is 32, so the panel gets 32 px on three sides and
        // 16 px at the bottom.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad / 2);

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        // Hidden until setTitle or showTitle is called, so an untitled dialog takes no space for
        // it.
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        // Stays empty unless setContentView puts a view here; it sits between the message and the
        // buttons.
        contentView = new FrameLayout(context);
        root.addView(contentView);

        buttonsView = new LinearLayout(context);
        buttonsView.setGravity(Gravity.END);
        leftButton = new Button(context);
        // The system cancel and OK labels remain until setButtons replaces them.
        leftButton.setText(android.R.string.cancel);
        rightButton = new Button(context);
        rightButton.setText(android.R.string.ok);
        // Each button passes both numbering schemes, so onButton can give every listener the value
        // it expects.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(v, BUTTON_LEFT, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(v, BUTTON_RIGHT, DialogInterface.BUTTON_POSITIVE);
            }
        });
        buttonsView.addView(leftButton);
        buttonsView.addView(rightButton);
        root.addView(buttonsView);
        // super is needed here: the override below would try to put root inside its own
        // contentView frame.
        super.setContentView(root);
    }

    /**
     * Listeners are not exclusive: every one that is set is called, in this order, for the same
     * click, and nothing here closes the dialog.
     */
    private void onButton(View v, int which, int dialogWhich) {
        if (buttonClickListener != null) {
            buttonClickListener.onButtonClick(this, which);
        }
        if (actionListener != null) {
            actionListener.onAction(this, which);
        }
        if (clickCallback != null) {
            // No request id or extra data exist here, so 0 and null are sent.
            clickCallback.onClick(v, which, 0, null);
        }
        if (dialogListener != null) {
            dialogListener.onDialogClick(dialogWhich);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    /**
     * Shows the title view with whatever text it has, which is empty if setTitle was never called.
     */
    public void showTitle() {
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getText(resId));
    }

    /**
     * Puts the screen's own view where the message goes.
     */
    @Override
    public void setContentView(View view) {
        // Clearing first keeps a single custom view; the message view is untouched and still shows
        // if it was set.
        contentView.removeAllViews();
        contentView.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentView.removeAllViews();
        contentView.addView(view, params);
    }

    public void setButtons(CharSequence left, CharSequence right) {
        leftButton.setText(left);
        rightButton.setText(right);
    }

    public void setButtons(int leftRes, int rightRes) {
        setButtons(getContext().getText(leftRes), getContext().getText(rightRes));
    }

    /**
     * Same as setButtons(int, int).
     */
    public void setButtonTexts(int leftRes, int rightRes) {
        setButtons(leftRes, rightRes);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button leaves no gap in the row.
     */
    public void setCancelButtonVisible(boolean visible) {
        leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setConfirmButtonVisible(boolean visible) {
        rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Colour resource of the confirm button's text.
     */
    public void setConfirmTextColor(int colorRes) {
        // Takes a colour resource id, not a colour value; the id is resolved through the dialog's
        // context.
        rightButton.setTextColor(getContext().getColor(colorRes));
    }

    /**
     * View.VISIBLE, INVISIBLE or GONE for the row of buttons.
     */
    public void setButtonsVisibility(int visibility) {
        buttonsView.setVisibility(visibility);
    }

    /**
     * Whether the back key closes the dialog.
     */
    public void setBackCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    /**
     * Whether a touch outside closes the dialog.
     */
    public void setOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Each setter replaces the earlier listener of its kind; passing null switches that kind off.
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    public void setOnClickCallback(OnClickCallback callback) {
        this.clickCallback = callback;
    }

    public void setDialogListener(DialogListener listener) {
        this.dialogListener = listener;
    }

    public interface OnButtonClickListener {
        void onButtonClick(ActionDialog dialog, int which);
    }

    public interface OnActionListener {
        void onAction(ActionDialog dialog, int which);
    }

    public interface OnClickCallback {
        void onClick(View view, int position, int requestId, Object extraData);
    }

    /**
     * whichButton is DialogInterface.BUTTON_NEGATIVE for the left button and BUTTON_POSITIVE for
     * the right.
     */
    public interface DialogListener {
        void onDialogClick(int whichButton);
    }
}
