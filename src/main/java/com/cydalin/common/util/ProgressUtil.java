/*
 * Manages one reusable spinner ProgressDialog and a rate-limited long Toast for a BaseActivity.
 * The show overloads create the dialog only when the field is null, then set its message,
 * optionally a listener, and show it; cancelProgressDialog cancels and drops it so the next show
 * builds a fresh one. Because the dialog is reused, the cancelable flag chosen at creation stays
 * until it is dropped, and a listener set by an earlier call stays attached when a later overload
 * sets none.
 */
package com.cydalin.common.util;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;

public class ProgressUtil {

    private BaseActivity mContext;

    private ProgressDialog progressDialog = null;

    public ProgressUtil(BaseActivity context) {
        mContext = context;
    }

    /**
     * 显示进度框
     *
     * @param showMessage
     * @param cancelListener
     */
    public void showProgressDialog(String showMessage, DialogInterface.OnKeyListener cancelListener) {
        // Skipped while the activity is finishing, so no dialog is attached to an activity that is
        // closing.
        if (!mContext.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // 设置ProgressDialog 不显示百分比
                progressDialog.setCancelable(true);
            }
            progressDialog.setMessage(showMessage);
            progressDialog.setOnKeyListener(cancelListener);
            progressDialog.show();
        }
    }

    public void showProgressDialog(String showMessage, boolean cancel, DialogInterface.OnDismissListener cancelListener) {
        if (!mContext.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // 设置ProgressDialog 不显示百分比
                progressDialog.setCancelable(cancel);
            }
            progressDialog.setMessage(showMessage);
            progressDialog.setOnDismissListener(cancelListener);
            progressDialog.show();
        }
    }

    public void showProgressDialog(String showMessage, DialogInterface.OnDismissListener cancelListener) {
        showProgressDialog(showMessage, true, cancelListener);
    }

    public void showProgressDialog(String showMessage) {
        if (!mContext.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // 设置ProgressDialog 不显示百分比
                progressDialog.setCancelable(true);
            }
            progressDialog.setMessage(showMessage);
            progressDialog.show();
        }
    }

    public void showProgressDialog(String showMessage, boolean isCancelable) {
        if (!mContext.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // 设置ProgressDialog 不显示百分比
                progressDialog.setCancelable(isCancelable);
            }
            progressDialog.setMessage(showMessage);
            progressDialog.show();
        }
    }


    /**
     * Only changes the text of a dialog already created; does nothing before the first show, after
     * a cancel, or for a null message.
     */
    public void updateProgressDialog(String showMessage) {
        if (!mContext.isFinishing() && progressDialog != null && showMessage != null) {
            progressDialog.setMessage(showMessage);
        }
    }

    public void cancelProgressDialog() {
        if (!mContext.isDestroyed() && progressDialog != null) {
            // The field is reset only when the dialog is showing; a created but hidden dialog is
            // kept and reused by the next show call.
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog = null;
            }
        }
    }

    /**
     * Time of the last shown toast in milliseconds, shared by both showToast overloads.
     */
    long tostShowTime = 0;

    public void showToast(int strResource) {
        // Drops any toast requested within 3000 ms of the previous one: after a toast at t=0, a
        // request at t=2500 is ignored and one at t=3100 is shown and restarts the window.
        if (System.currentTimeMillis() - tostShowTime > 3000) {
            tostShowTime = System.currentTimeMillis();
            Toast.makeText(mContext, strResource, Toast.LENGTH_LONG).show();
        }
    }

    public void showToast(String str) {
        if (System.currentTimeMillis() - tostShowTime > 3000) {
            tostShowTime = System.currentTimeMillis();
            Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
        }
    }


}
