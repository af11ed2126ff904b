package com.cydalin.ui.usr.utils;

import android.content.Context;

/**
 * The bottom list menu under the name some screens use; it is a BottomListPopupWindow.
 */
public class BottomListPopup extends BottomListPopupWindow {

    public BottomListPopup(Context context) {
        super(context);
    }

    public BottomListPopup(Context context, String[] items) {
        super(context, items);
    }
}
