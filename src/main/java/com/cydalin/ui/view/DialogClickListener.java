package com.cydalin.ui.view;

/**
 * A CustomDialogSetSsid callback that hears the button as a DialogButton2 and the dialog as a
 * DialogData. Implementers override onDialogClick or onDialogButtonClick.
 */
public interface DialogClickListener extends CustomDialogSetSsid.SsidCallback {

    default void onDialogClick(DialogButton2 button, DialogData dialog) {
        onDialogButtonClick(button, dialog);
    }

    default void onDialogButtonClick(DialogButton2 button, DialogData dialog) {
    }

    @Override
    default void onButtonClick(CustomDialogSetSsid.ButtonType buttonType, CustomDialogSetSsid dialog) {
        onDialogClick(DialogButton2.of(buttonType), dialog instanceof DialogData ? (DialogData) dialog : null);
    }
}
