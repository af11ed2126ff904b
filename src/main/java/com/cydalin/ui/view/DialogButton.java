package com.cydalin.ui.view;

/**
 * The two buttons of a CustomDialog, as DialogCallback names them; one constant for each
 * CustomDialog.ButtonType, under the same name.
 */
public enum DialogButton {
    leftButton,
    rightButton;

    public static DialogButton of(CustomDialog.ButtonType type) {
        return valueOf(type.name());
    }
}
