package com.cydalin.ui.view;

/**
 * The buttons of a CustomDialogSetSsid, as DialogClickListener names them; one constant for each
 * CustomDialogSetSsid.ButtonType, under the same name.
 */
public enum DialogButton2 {
    leftButton,
    rightButton,
    ssidButton;

    public static DialogButton2 of(CustomDialogSetSsid.ButtonType type) {
        return valueOf(type.name());
    }
}
