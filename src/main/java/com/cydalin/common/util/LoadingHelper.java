package com.cydalin.common.util;

import android.content.Context;

/**
 * The waiting dialog and messages of a screen; same as LoadingDialog.
 */
public class LoadingHelper extends LoadingDialog {

    public LoadingHelper(Context context) {
        super(context);
    }
}
