package com.cydalin.ui.view;

import android.content.Context;

/**
 * The Wi-Fi SSID and password dialog, with its buttons reported to a DialogClickListener.
 */
public class DialogData extends CustomDialogSetSsid {

    public DialogData(Context context) {
        super(context);
    }

    public void setClickListener(DialogClickListener listener) {
        setCallback(listener);
    }
}
