package com.cydalin.common.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain message dialog made by CommonDialogBuilder.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context);
    }
}
