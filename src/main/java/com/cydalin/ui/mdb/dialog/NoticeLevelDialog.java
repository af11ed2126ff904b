/*
 * Picker for the IPC's motion-detect interval. Indexes 0 to 5 are sent as 30, 60, 120, 180, 240
 * and 300, and the stored value is mapped back the same way, so that 120 shows index 2. The label
 * set depends on whether the device supports IPC MDB. The result goes to the host as type 13, and
 * a usage event is logged on status 200.
 */
package com.cydalin.ui.mdb.dialog;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.exception.HttpStatusChecker;

/**
 * 通知等级
 *
 */
public class NoticeLevelDialog extends MdbBaseItemSelectDialog {
    @Override
    public String[] getItemLabels() {
        // Needs ipc to be resolved; resetFragmentFlags returns it, and the cast brings it back to
        // MdbIpcDevice.
        if(((MdbIpcDevice)resetFragmentFlags()).isSupportIpcMdb()){
            return ResourceUtils.getStringArray(R.array.mdb_monitor_detection_notice_level);
        }else{
            return ResourceUtils.getStringArray(R.array.mdb_monitor_detection_notice_level2);
        }
    }

    @Override
    public void applySelection(final int index) {
        loadingHost.showLoading(ResourceUtils.getString(R.string.zone_setting_hint));
        ipc.setMotionDetectInterval(toDurationSeconds(index), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean data) {
                loadingHost.dismissLoading();
                showResultToast(status);
                if(callback != null){
                    callback.onResult(13, HttpStatusChecker.isSuccess(status));
                }

                if(status == 200){
                    reportNoticeLevel(toDurationSeconds(index));
                }
            }
        });
    }

    /**
     * Any value not in the table, including unset ones, shows index 0, which corresponds to 30.
     */
    @Override
    public int getCurrentIndex() {
        int status = ipc.getMotionDetectInterval();
        if(status == 30){
            return 0;
        }else if(status == 60){
            return 1;
        }else if(status == 120){
            return 2;
        }else if(status == 180){
            return 3;
        }else if(status == 240){
            return 4;
        }else if(status == 300){
            return 5;
        }else{
            return 0;
        }
    }

    /**
     * 转变为持续时长
     * @param index
     * @return
     */
    private int toDurationSeconds(int index){
        // An index outside 0 to 5 falls back to 30, the same value as index 0.
        int v = 30;
        switch (index) {
            case 0://30S
                v = 30;
                break;
            case 1://60s
                v = 60;
                break;
            case 2://120s
                v = 120;
                break;
            case 3://180s
                v = 180;
                break;
            case 4://240s
                v = 240;
                break;
            case 5://300s
                v = 300;
                break;
            default:
                v = 30;
                break;
        }
        return v;
    }

    private void reportNoticeLevel(int duration){
        UsageReporter.reportAppBehavior("shebei-shezhi","shebei-shezhi-my","shebei-shezhi-my-zhencepl("+duration + ")",1, ipc.id);
    }
}
