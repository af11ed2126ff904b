/*
 * Shows a two-button dialog suggesting a storage package upgrade; the right button opens the cloud
 * store through AppNavigator.
 */
package com.cydalin.ui.storage;

import android.content.Context;

import com.cydalin.spotmau.R;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.view.CustomDialog;

public class StorageUpgradeDialogs {
    public static void showStorageUpgradeDialog(final Context context){
        final CustomDialog customDialog = new CustomDialog(context);
        customDialog.setTitle(R.string.common_dialog_title);
        customDialog.setMessageRes(R.string.update_storage_package_suggestion);
        customDialog.setButtonTextRes(R.string.cancel, R.string.btn_upgrade);
        customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                switch (type) {
                    // Only the right button does anything beyond closing; the left button just
                    // falls through to the dismiss.
                    case rightButton:
                        AppNavigator.openCommonCloudStore(context);
                        break;
                }
                // Runs for every button, so the dialog always closes after a choice.
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }
}
