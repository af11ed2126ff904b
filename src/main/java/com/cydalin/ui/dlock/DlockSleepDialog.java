/*
 * Shows a simple dialog with two choices: one reports true to the listener, the other reports
 * false, and either one then dismisses the dialog. After each show the window is stretched to the
 * full parent width and centred.
 */
package com.cydalin.ui.dlock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class DlockSleepDialog extends Dialog {

    public interface OnSleepChoiceListener{
        void onSleepChoice(boolean connect);
    }

    private OnSleepChoiceListener listener;

    public DlockSleepDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dlock_sleep);
        TextView tvConnectLock = (TextView) findViewById(R.id.tv_sleep_connect);
        TextView tvIKnow = (TextView) findViewById(R.id.tv_sleep_know);
        // The dialog is dismissed even when no listener is set.
        tvConnectLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onSleepChoice(true);
                }
                dismiss();
            }
        });
        tvIKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onSleepChoice(false);
                }
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The window attributes are changed only after super.show, and again on every show call.
        super.show();
        applyWindowLayout();
    }

    public void setOnSleepChoiceListener(OnSleepChoiceListener listener) {
        this.listener = listener;
    }

    private void applyWindowLayout() {
        // Only gravity and width are overwritten; the other window attributes keep their values.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }
}
