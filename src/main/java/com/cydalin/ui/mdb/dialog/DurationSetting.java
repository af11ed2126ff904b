/*
 * Offers six hover-alert thresholds in an item-select dialog: half a minute, then one to five
 * minutes. applySelection turns the chosen index into seconds and sends it to the device, with a
 * loading indicator shown until the callback arrives. getCurrentIndex maps the stored threshold
 * back to an index so the list opens on the current value.
 */
package com.cydalin.ui.mdb.dialog;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.exception.HttpStatusChecker;

public class DurationSetting extends MdbBaseItemSelectDialog{

    @Override
    public String[] getItemLabels() {
        // Index 0 holds the half-minute label and indices 1 to 5 carry their own minute count,
        // which is why applySelection can multiply the index by 60.
        String[] data = new String[6];
        data[0] = "0.5" + ResourceUtils.getString(R.string.minute);
        for (int i = 1; i < 6; i++) {
            data[i] = "" + i + ResourceUtils.getString(R.string.minute);
        }

        return data;
    }

    @Override
    public void applySelection(final int selIndex) {
        loadingHost.showLoading(ResourceUtils.getString(R.string.zone_setting_hint));
        // Index 0 sends 30 seconds and any other index sends index × 60; for example, index 3
        // sends 180.
        ipc.setHoverAlertThreshold(selIndex == 0 ? 30 : selIndex * 60, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int httpStatus, Boolean result) {
                loadingHost.dismissLoading();
                showResultToast(httpStatus);
                if (callback != null) {

                    // The callback receives code 18 together with the success flag from
                    // HttpStatusChecker.
                    callback.onResult(18, HttpStatusChecker.isSuccess(httpStatus));
                }
                // Usage is reported only for an exact 200 status, while the callback above relies
                // on HttpStatusChecker.isSuccess.
                if(httpStatus == 200){
                    trackDuration(selIndex == 0 ? 30 : selIndex * 60);
                }

            }
        });
    }

    private void trackDuration(int seconds){
        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-my", "shebei-shezhi-my-douliutime("+seconds+")" , 1, ipc.id);
    }

    @Override
    public int getCurrentIndex() {
        int value = ipc.getHoverAlertThreshold();
        // A stored -1 opens the list on index 1, the one-minute entry.
        if (value == -1) {
            return 1;
        }

        int result = 0;

        // The reverse mapping truncates and clamps: 45 s gives 0, 90 s gives 1, and 600 s gives
        // 10, clamped to 5.
        if (value < 60) {
            result = 0;
        }
        else {
            value = value / 60 ;
            if (value > 5) {
                value = 5;
            }

            result = value;
        }

        return result;
    }
}
