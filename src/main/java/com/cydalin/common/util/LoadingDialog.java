package com.cydalin.common.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * A screen's waiting dialog and its short messages: show/showLoading put up a spinner with a
 * text, dismiss/hideLoading take it down, showMessage/toast tell the user something in a toast
 * (and take the spinner down).
 */
public class LoadingDialog {
    private final Context context;
    private ProgressDialog dialog;
    private boolean cancelable = true;
    private DialogInterface.OnDismissListener dismissListener;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    private boolean canShow() {
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    public void show(String message, boolean cancelable) {
        if (!canShow()) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
        }
        this.cancelable = cancelable;
        dialog.setCancelable(cancelable);
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void show(String message) {
        show(message, cancelable);
    }

    public void showLoading(String message) {
        show(message, cancelable);
    }

    public void showLoading(String message, boolean cancelable) {
        show(message, cancelable);
    }

    /**
     * Changes the text of the dialog if it is up.
     */
    public void updateMessage(String message) {
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    public void setTip(String message) {
        updateMessage(message);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public boolean isLoading() {
        return isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window went away with its activity
                Logger.w("LoadingDialog", "dismiss: " + e);
            }
        }
    }

    public void hideLoading() {
        dismiss();
    }

    public void dismissLoading() {
        dismiss();
    }

    public void close() {
        dismiss();
    }

    /**
     * Takes the dialog down for good; call from the screen's onDestroy.
     */
    public void destroy() {
        dismiss();
        dialog = null;
    }

    /**
     * Takes the spinner down and shows the text in a short toast.
     */
    public void showMessage(String message) {
        dismiss();
        if (message != null && canShow()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the spinner down and shows the text of a string resource in a toast (the screens use
     * this form for results such as "copied").
     */
    public void show(int resId) {
        showMessage(context.getString(resId));
    }

    public void showToast(String message) {
        showMessage(message);
    }

    public void toast(String message) {
        showMessage(message);
    }

    public void showTip(String message) {
        showMessage(message);
    }

    public void showHint(String message) {
        showMessage(message);
    }

    public void showError(String message) {
        showMessage(message);
    }

    public void showResult(String message) {
        showMessage(message);
    }

    public void showFailed(String message) {
        showMessage(message);
    }
}
