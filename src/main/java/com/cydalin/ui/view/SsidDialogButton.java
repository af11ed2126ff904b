package com.cydalin.ui.view;

/**
 * The buttons of a CustomDialogSetSsid, as DialogClickListener names them; one constant for each
 * CustomDialogSetSsid.ButtonType, under the same name.
 */
public enum SsidDialogButton {
    leftButton,
    rightButton,
    ssidButton;

    public static SsidDialogButton of(CustomDialogSetSsid.ButtonType type) {
        return valueOf(type.name());
    }
}
