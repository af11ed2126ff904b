/*
 * Lets the user pick one of the mdb_mdb_talk_sex labels and stores it on the device as the current
 * user's pitch type, 1 for index 0 and 2 otherwise. The user's existing pitch value is kept.
 * populatePicker supplies the user key for both the read in getCurrentIndex and the write in
 * applySelection.
 */
package com.cydalin.ui.mdb.dialog;

import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.spotmau.user.bean.User;

public class SexSetting extends MdbBaseItemSelectDialog {

    @Override
    public String[] getItemLabels() {
        return ResourceUtils.getStringArray(R.array.mdb_mdb_talk_sex);
    }

    @Override
    public void applySelection(int selIndex) {
        loadingHost.showLoading(ResourceUtils.getString(R.string.zone_setting_hint));

        String user = populatePicker();
        // The current pitch value is read first and sent back unchanged, so only the type changes.
        ipc.setPitchConfig(user, ipc.getPitchValue(user), selIndex == 0 ? 1 : 2, new ResultCallback<Void>() {
            @Override
            public void onResultCallback(int httpStatus, Void result) {
                loadingHost.dismissLoading();
                showResultToast(httpStatus);
                if (callback != null) {

                    // Code 19 and the success flag go to the callback.
                    callback.onResult(19, HttpStatusChecker.isSuccess(httpStatus));
                }
            }
        });
    }

    private static String populatePicker() {
        User user = AppServices.getComponents().getUserManager().getUser();
        // The key is the numeric user id as a string; with no user or an id of 0 or below, the key
        // "none" is used.
        if (user != null && user.user_id > 0) {
            return String.valueOf(user.user_id);
        }
        else {
            return "none";
        }
    }

    @Override
    public int getCurrentIndex() {
        int value = ipc.getPitchType(populatePicker());
        // Pitch types 1 and 2 become indices 0 and 1; a stored 0 would give -1.
        return value - 1;
    }
}
