package com.cydalin.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.constant.StatusCode;

/**
 * Shows a short message to the user from any thread.
 */
public final class MessageCenter {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MessageCenter() {
    }

    public static void showMessage(final String message) {
        final Context context = ResourceUtils.getContext();
        if (context == null || message == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the text for a status code (see StatusCode.getErrorMsg).
     */
    public static void showErrorMessage(int statusCode) {
        showMessage(StatusCode.getErrorMsg(statusCode));
    }
}
