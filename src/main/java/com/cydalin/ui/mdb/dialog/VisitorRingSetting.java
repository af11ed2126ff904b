/*
 * Configures the device's ring action from three choices and reads the stored action back into an
 * index for the opening selection. Index 0 is action 1 with time 0, and indices 1 and 2 are action
 * 2 with 5 or 10 seconds. applySelection builds the TimedAction with getRingConfig and shows
 * loading until the callback. It then reports success under code 1 and records usage after an
 * exact 200.
 */
package com.cydalin.ui.mdb.dialog;

import com.cydalin.business.device.bean.TimedAction;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.exception.HttpStatusChecker;

public class VisitorRingSetting extends MdbBaseItemSelectDialog {



    @Override
    public String[] getItemLabels() {
        return getResources().getStringArray(R.array.mdb_visitor_ring_status);
    }

    @Override
    public int getCurrentIndex() {
        return getVisitorRingIndex();
    }

    public int getVisitorRingIndex() {
        int action = ipc.getRingActionAction();
        int time = ipc.getRingActionTime();
        int result = 0;

        // Action 1 gives 0; action 2 gives 1 for times up to 5 and 2 above, so 7 maps to the
        // 10-second entry; any other action gives 0.
        if (action == 1) {
            result = 0;
        }
        else if (action == 2) {
            if (time <= 5) {
                result = 1;
            } else {
                result = 2;
            }
        }

        return result;
    }

    @Override
    public void applySelection(final int selIndex) {
        // selIndex must be 0 to 2, because getRingConfig returns null otherwise and reading
        // timeAction.action would throw a NullPointerException.
        final TimedAction timeAction = getRingConfig(selIndex);
        loadingHost.showLoading(ResourceUtils.getString(R.string.zone_setting_hint));
        ipc.setRingAction(timeAction.action, timeAction.time, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int httpStatus, Boolean result) {
                loadingHost.dismissLoading();
                showResultToast(httpStatus);
                if (callback != null) {

                    callback.onResult(1, HttpStatusChecker.isSuccess(httpStatus));
                }
                if(httpStatus == 200) {
                    trackVisitorRing(selIndex);
                }
            }
        });
    }
    private void trackVisitorRing(int selIndex){
        String button_id;
        // Each id names the chosen seconds; the default id covers any unexpected index.
        switch (selIndex) {
            case 0:
                button_id = "shebei-shezhi-my-anlingpaizhao";
                break;
            case 1:
                button_id = "shebei-shezhi-my-anlingluxiang5";
                break;
            case 2:
                button_id = "shebei-shezhi-my-anlingluxiang10";
                break;
            default:
                button_id = "shebei-shezhi-my-anling";
                break;
        }
        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-my", button_id , 1, ipc.id);
    }

    /**
     * The same index-to-action table that getVisitorRingIndex inverts.
     */
    public TimedAction getRingConfig(int selIndex){
        switch (selIndex) {
            case 0:
                return new TimedAction(1, 0);
            case 1:
                return new TimedAction(2, 5);
            case 2:
                return new TimedAction(2, 10);
            default:
                return null;
        }
    }
}
