/*
 * Collects a message, up to two labelled buttons with their listeners, and a cancelable flag.
 * create turns these into a new CommonDialog laid out in code. Each call of create makes a fresh
 * dialog and fresh buttons from the current settings. button wraps every listener so that the
 * dialog closes after it runs.
 */
package com.cydalin.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a CommonDialog: a message and up to two buttons. A button's click runs its listener and
 * closes the dialog.
 */
public class CommonDialogBuilder {
    private final Context context;
    private CharSequence message;
    private CharSequence positiveText;
    private View.OnClickListener positiveListener;
    private CharSequence negativeText;
    private View.OnClickListener negativeListener;
    /**
     * The dialog can be cancelled with the back key unless setCancelable(false) is called.
     */
    private boolean cancelable = true;

    public CommonDialogBuilder(Context context) {
        this.context = context;
    }

    public CommonDialogBuilder setMessage(int resId) {
        return setMessage(context.getText(resId));
    }

    public CommonDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /**
     * The listener may be null; the button then just closes the dialog.
     */
    public CommonDialogBuilder setPositiveButton(int resId, View.OnClickListener listener) {
        this.positiveText = context.getText(resId);
        this.positiveListener = listener;
        return this;
    }

    public CommonDialogBuilder setNegativeButton(int resId, View.OnClickListener listener) {
        this.negativeText = context.getText(resId);
        this.negativeListener = listener;
        return this;
    }

    public CommonDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public CommonDialog create() {
        final CommonDialog dialog = new CommonDialog(context);
        // The no-title feature has to be requested before the setContentView at the end of create,
        // because Android rejects it afterwards.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        root.setBackgroundColor(Color.WHITE);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.DKGRAY);
        root.addView(text);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // Negative is added before positive, so with END gravity it sits on the left. If neither
        // button is set, the row stays empty.
        if (negativeText != null) {
            buttons.addView(button(dialog, negativeText, negativeListener));
        }
        if (positiveText != null) {
            buttons.addView(button(dialog, positiveText, positiveListener));
        }
        root.addView(buttons);
        dialog.setContentView(root);
        return dialog;
    }

    private Button button(final CommonDialog dialog, CharSequence label, final View.OnClickListener listener) {
        Button b = new Button(context);
        b.setText(label);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Dismiss runs after the listener, so the listener still sees the dialog open.
                dialog.dismiss();
            }
        });
        return b;
    }
}
