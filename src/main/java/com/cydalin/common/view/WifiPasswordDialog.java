/*
 * Builds a title-less dialog in code: a white vertical panel with the wifi name, a single-line
 * hidden password field and a right-aligned row of cancel and confirm buttons. setSsid stores the
 * name that is both shown and passed to onConfirm; until it is called, onConfirm receives null.
 * Each button dismisses the dialog and then tells the listener, while a tap on the name only calls
 * onOpenSettings and leaves the dialog open. The listener is read at the moment of each click, so
 * it can be set or replaced any time before the user acts.
 */
package com.cydalin.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks for the password of the phone's wifi: shows the wifi name (a tap on it asks to open the
 * wifi settings), a password field and cancel / confirm buttons.
 */
public class WifiPasswordDialog extends Dialog {
    private final TextView ssidView;
    private final EditText passwordView;
    /**
     * Read only inside the click handlers and may be null, so every handler checks it before
     * calling.
     */
    private OnWifiListener listener;
    /**
     * Kept apart from the text view so onConfirm gets the exact string given to setSsid.
     */
    private String ssid;

    public WifiPasswordDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, truncated; e.g. density 2.0 gives 32, and the bottom padding is half of
        // it, 16.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        root.setBackgroundColor(Color.WHITE);

        ssidView = new TextView(context);
        ssidView.setTextColor(Color.DKGRAY);
        ssidView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenSettings();
                }
            }
        });
        root.addView(ssidView);

        passwordView = new EditText(context);
        // The password variation hides the typed characters.
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordView.setSingleLine(true);
        root.addView(passwordView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told; the password is the field's
                // text at the moment of the click.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(ssid, passwordView.getText().toString());
                }
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        setContentView(root);
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
        ssidView.setText(ssid);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public WifiPasswordDialog setOnWifiListener(OnWifiListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Same as setOnWifiListener, without returning the dialog.
     */
    public void setCallback(OnWifiListener listener) {
        setOnWifiListener(listener);
    }

    public interface OnWifiListener {
        void onConfirm(String ssid, String password);

        void onCancel();

        void onOpenSettings();
    }
}
