/*
 * Maps each list choice to a TimedAction, an action code plus seconds, for the device's
 * hover-alert action, and maps the stored action back to an index. The list has two layouts,
 * chosen by mShowNewStayPoliceStatus. getStatusConfig serves both applySelection and trackSetting,
 * and getStayPoliceIndex inverts it for the opening selection.
 */
package com.cydalin.ui.mdb.dialog;

import android.os.Bundle;

import com.cydalin.business.device.bean.TimedAction;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.exception.HttpStatusChecker;

public class StayPoliceSetting extends MdbBaseItemSelectDialog {

    /**
     * Set from ipc.isSupportIpcMdb() in onCreate; until then it is false.
     */
    private boolean mShowNewStayPoliceStatus = false;

    private void refreshPoliceType() {
        mShowNewStayPoliceStatus = ipc != null && ipc.isSupportIpcMdb();
    }

    @Override
    public String[] getItemLabels() {
        if (mShowNewStayPoliceStatus) {
            return ResourceUtils.getStringArray(R.array.mdb_stay_police_status_new);
        } else {
            return getResources().getStringArray(R.array.mdb_stay_police_status);
        }
    }

    @Override
    public int getCurrentIndex() {
        return getStayPoliceIndex();
    }

    public int getStayPoliceIndex() {
        // Action 0 gives index 7, action 1 gives 0, action 2 is bucketed by time, and any other
        // action gives 0.
        int action = ipc.getHoverAlertActionType();
        int time = ipc.getHoverAlertActionTime();
        int result = 0;

        if (action == 0) {
            result = 7;
        }
        else if (action == 1) {
            result = 0;
        }
        else if (action == 2) {
            if(mShowNewStayPoliceStatus) {
                // Times round up to the next offered entry: 5 gives 1, 12 gives 3 (15 s), and 20
                // gives 4 (30 s).
                if (time <= 5) {
                    result = 1;
                }else if (time <= 10) {
                    result = 2;
                }else if (time <= 15) {
                    result = 3;
                }else {
                    result = 4;
                }
            }
            else {
                // This layout offers only 5 and 10 seconds, so any time above 5 lands on index 2;
                // for example, 8 gives 2.
                if (time <= 5) {
                    result = 1;
                } else {
                    result = 2;
                }
            }
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate(). Until then mShowNewStayPoliceStatus stays false, so labels and
        // configs follow the old layout.
        refreshPoliceType();
    }

    @Override
    public void applySelection(final int selIndex) {
        // The config comes from the same mapping trackSetting uses later, so the request and the
        // report agree on action and time.
        final TimedAction timeAction = getStatusConfig(selIndex);
        loadingHost.showLoading(ResourceUtils.getString(R.string.zone_setting_hint));
        ipc.setHoverAlertAction(timeAction.action, timeAction.time, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int httpStatus, Boolean result) {
                showResultToast(httpStatus);
                loadingHost.dismissLoading();
                if (callback != null) {

                    // Code 4 and the success flag go to the callback.
                    callback.onResult(4, HttpStatusChecker.isSuccess(httpStatus));
                }
                if(httpStatus == 200) trackSetting(selIndex);
            }
        });
    }

    private void trackSetting(int selIndex){
        String button_id;
        // Cases 1 to 4 report the seconds of the chosen entry; for example, index 2 reports
        // "(10)". In the old layout, index 3 reports "(0)" because its entry is action 0.
        switch(selIndex) {
            case 0:
                button_id = "shebei-shezhi-my-douliudopaizhao";
                break;
            case 1:
                TimedAction config = getStatusConfig(selIndex);
                button_id = "shebei-shezhi-my-douliudoluxiang("+config.time+")";
                break;
            case 2:
                TimedAction config1 = getStatusConfig(selIndex);
                button_id = "shebei-shezhi-my-douliudoluxiang("+config1.time+")";
                break;
            case 3:
                TimedAction config2 = getStatusConfig(selIndex);
                button_id = "shebei-shezhi-my-douliudoluxiang("+config2.time+")";
                break;
            case 4:
                TimedAction config3 = getStatusConfig(selIndex);
                button_id = "shebei-shezhi-my-douliudoluxiang("+config3.time+")";
                break;
            default:
                button_id = "shebei-shezhi-my-douliudono";
                break;
        }
        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-my", button_id , 1, ipc.id);
    }

    /**
     * Action 1 always carries time 0 and action 2 carries seconds. Index 3 gives action 0 only
     * when the new layout is off; index 4 gives 30 seconds in both layouts, and any index outside
     * 0 to 4 gives action 0.
     */
    public TimedAction getStatusConfig(int selIndex){
        switch (selIndex) {
            case 0:
                return new TimedAction(1, 0);

            case 1:
                return new TimedAction(2, 5);

            case 2:
                return new TimedAction(2, 10);

            case 3:
                if(!mShowNewStayPoliceStatus) {
                    return new TimedAction(0, 0);
                }
                else {
                    return new TimedAction(2, 15);
                }

            case 4:
                return new TimedAction(2, 30);

            default:
                return new TimedAction(0, 0);
        }
    }
}
