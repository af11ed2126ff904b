/*
 * Picker for the IPC's ring leave-message duration, where each item stands for a multiple of 15.
 * The index is sent as (index+1)*15, and the host is told the result as type 17. No usage event is
 * logged.
 */
package com.cydalin.ui.mdb.dialog;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.exception.HttpStatusChecker;

/**
 * 留言时长
 */
public class LeaveMessageDurationDialog extends MdbBaseItemSelectDialog {
    private static final String TAG = LeaveMessageDurationDialog.class.getSimpleName();
    @Override
    public String[] getItemLabels() {
        return getResources().getStringArray(R.array.mdb_leave_message_arrays);
    }

    @Override
    public void applySelection(int index) {
        final int val = indexToMinutes(index);
        loadingHost.showLoading(ResourceUtils.getString(R.string.zone_setting_hint));
        ipc.setRingLeaveMessageDuration(val, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean data) {
                loadingHost.dismissLoading();
                showResultToast(status);

                if(callback != null){
                    callback.onResult(17, HttpStatusChecker.isSuccess(status));
                }
            }
        });
    }

    @Override
    public int getCurrentIndex() {
        // An unset value (<= 0) shows the first item. Other values map by interval/15 - 1, e.g. 15
        // gives 0 and 30 gives 1; a length past the last entry shows the last.
        final int interval = ipc.getRingLeaveMessageDuration();
        SpLogger.logDebug(TAG,"LeaveMessageDurationDialog: status=" + interval);
        if(interval <= 0){
            return 0;
        }else if(interval>=30){
            return Math.min(interval / 15 - 1, getItemLabels().length - 1);
        }else{
            return interval/15 - 1;
        }
    }

    /**
     * Index 0 gives 15, and index 1 gives 30; getCurrentIndex undoes this.
     */
    private int indexToMinutes(int index){
        return (index+1)*15;
    }

}
