/*
 * Picker for motion-detect capture with six options. Index 0 sends an enabled flag of 1 with a
 * value of 0. Indexes 1 to 4 send a flag of 0 with 5, 10, 15 or 30. Index 5 and any other index
 * send 0 and 0. The result goes to the host as type 11, and a usage event is logged on status 200.
 * The current item is read back from the frame-rate and contrast getters with the same pairs.
 */
package com.cydalin.ui.mdb.dialog;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.exception.HttpStatusChecker;

/**
 * 检测灵敏度 dialog
 */
public class DetectSensitivityDialog extends MdbBaseItemSelectDialog {
    @Override
    public String[] getItemLabels() {
        return ResourceUtils.getStringArray(R.array.mdb_setting_detectsens_act);
    }

    @Override
    public void applySelection(int index) {
        applySetting(index);
    }

    private void applySetting(final int index){
        loadingHost.showLoading(ResourceUtils.getString(R.string.zone_setting_hint));
        ipc.setMotionDetectCapture(toEnabledFlag(index), toSensitivityMinutes(index), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean data) {
                loadingHost.dismissLoading();
                showResultToast(status);
                if(callback != null){
                    callback.onResult(11,HttpStatusChecker.isSuccess(status));
                }

                if(status== 200){
                    reportSensitivity(index);
                }
            }
        });
    }

    /**
     * Inverse of the flag and value pairs. Both getters at 0 give 5. A frame rate of 1 gives 0.
     * Otherwise the contrast picks the item: 15 gives 3, which toSensitivityMinutes maps back to
     * 15. An unknown contrast falls back to 0.
     */
    @Override
    public int getCurrentIndex() {
        int e = ipc.getFrameRate();
        int t = ipc.getContrast();

        int current;
        if( e == 0 && t == 0) {
            current = 5;
        }else if(e == 1){
            current = 0;
        }else{
           if(t == 5){
               current = 1;
           }else if(t == 10){
               current = 2;
           }else if(t == 15){
               current = 3;
           }else if(t == 30){
               current = 4;
           }else{
               current = 0;
           }
        }

        return current;
    }

    /**
     * Index 0 and indexes 1 to 4 each get their own event name, and 1 to 4 include the value, for
     * example "(10)" for index 2. Index 5 keeps the default name set above.
     */
    private void reportSensitivity(int index){
        String act = "shebei-shezhi-my-zhencedz";
        switch (index) {
            case 0://拍照
                 act = "shebei-shezhi-my-zhencepaizhao";
                break;
            case 1://录像
            case 2://录像
            case 3://录像
            case 4://录像
                act = "shebei-shezhi-my-zhenceluxiang("+toSensitivityMinutes(index)+")";
                break;
            case 5://关闭检测
            default:
                break;
        }
        UsageReporter.reportAppBehavior("shebei-shezhi","shebei-shezhi-my",act,1,ipc.id);
    }

    /**
     * Only index 0 returns 1; every other index, including ones out of range, returns 0.
     */
    private int toEnabledFlag(int index){
        int enabled = 0;
        switch (index) {
            case 0://拍照
                enabled = 1;
                break;
            case 1://录像
            case 2://录像
            case 3://录像
            case 4://录像
                enabled = 0;
                break;
            case 5://关闭检测
            default:
                enabled = 0;
                break;
        }
        return enabled;
    }

    private int toSensitivityMinutes(int index){
        int minutes = 0;
        switch (index) {
            case 0://拍照
                minutes = 0;
                break;
            case 1://录像
                minutes = 5;
                break;
            case 2://录像
                minutes = 10;
                break;
            case 3://录像
                minutes = 15;
                break;
            case 4://录像
                minutes = 30;
                break;
            case 5://关闭检测
            default:
                minutes = 0;
                break;
        }
        return minutes;
    }
}
