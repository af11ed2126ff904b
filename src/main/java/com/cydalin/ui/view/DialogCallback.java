package com.cydalin.ui.view;

/**
 * A CustomDialog button callback that hears the button as a DialogButton.
 */
public interface DialogCallback extends CustomDialog.DialogCallback {

    void DialogsCallBack(DialogButton button, CustomDialog dialog);

    @Override
    default void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
        DialogsCallBack(DialogButton.of(buttonType), dialog);
    }
}
