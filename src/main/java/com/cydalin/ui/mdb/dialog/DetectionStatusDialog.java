/*
 * Picker for the IPC's detect sensitivity with three levels. Indexes 0, 1 and 2 are sent as codes
 * 1, 2 and 3, and reading back maps those codes to the same indexes. On every reply, whatever the
 * status, it saves the device's local data, tells the host the result as type 15, and logs a usage
 * event.
 */
package com.cydalin.ui.mdb.dialog;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.exception.HttpStatusChecker;

/**
 * 检测状态
 *
 */
public class DetectionStatusDialog extends MdbBaseItemSelectDialog {
    @Override
    public String[] getItemLabels() {
        return ResourceUtils.getStringArray(R.array.mdb_monitor_detection_status);
    }

    @Override
    public void applySelection(final int index) {
        loadingHost.showLoading(ResourceUtils.getString(R.string.zone_setting_hint));
        ipc.setDetectSensitivity(toStatusCode(index), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean data) {
                loadingHost.dismissLoading();
                // resetFragmentFlags returns the same ipc, so this saves that device's local data
                // after each reply, whether or not the status was a success.
                resetFragmentFlags().saveLocalData();
                showResultToast(status);
                if(callback != null){
                    callback.onResult(15,HttpStatusChecker.isSuccess(status));
                }

                // The event is sent for every status. An index outside 0 to 2 sends an empty
                // action name.
                String act = "";
                switch (index) {
                    case 0://低
                        act = "shebei-shezhi-my-zhencedi";
                        break;
                    case 1://中
                        act = "shebei-shezhi-my-zhencezhong";
                        break;
                    case 2://高
                        act = "shebei-shezhi-my-zhencegao";
                        break;
                    default:
                        break;
                }
                UsageReporter.reportAppBehavior("shebei-shezhi","shebei-shezhi-my",act,1,ipc.id);
            }
        });
    }

    /**
     * Codes 1, 2 and 3 map to 0, 1 and 2; any other code shows the lowest level.
     */
    @Override
    public int getCurrentIndex() {
        int current;
        int detectStatus = ipc.getDetectSensitivity();

        switch (detectStatus) {
            case 1:
                current = 0;//低
                break;
            case 2:
                current = 1;//中
                break;
            case 3:
                current = 2;//高
                break;
            default:
                current = 0;
                break;
        }
        return current;
    }

    /**
     * 转变为detect状态
     * @param index
     * @return
     */
    private int toStatusCode(int index){
        // Any index outside 0 to 2 is sent as code 1, the same as the lowest level.
        int status;
        switch (index) {
            case 0:
                status =  1;
                break;
            case 1:
                status = 2;
                break;
            case 2:
                status = 3;
                break;
            default:
                status =  1;
                break;
        }
        return status;
    }
}
