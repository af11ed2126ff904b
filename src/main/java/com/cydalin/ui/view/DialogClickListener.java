package com.cydalin.ui.view;

/**
 * A CustomDialogSetSsid callback that hears the button as a SsidDialogButton and the dialog as a
 * DialogData. Implementers override onDialogClick or onDialogButtonClick.
 */
public interface DialogClickListener extends CustomDialogSetSsid.SsidCallback {

    default void onDialogClick(SsidDialogButton button, DialogData dialog) {
        onDialogButtonClick(button, dialog);
    }

    default void onDialogButtonClick(SsidDialogButton button, DialogData dialog) {
    }

    @Override
    default void onButtonClick(CustomDialogSetSsid.ButtonType buttonType, CustomDialogSetSsid dialog) {
        onDialogClick(SsidDialogButton.of(buttonType), dialog instanceof DialogData ? (DialogData) dialog : null);
    }
}
