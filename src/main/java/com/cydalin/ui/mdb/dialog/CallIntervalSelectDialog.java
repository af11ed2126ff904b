/*
 * Picker for the IPC's ring action interval, where each item stands for a multiple of 15. An item
 * index is turned into (index+1)*15 and sent to the device. The result is reported to the host as
 * type 10. A usage event is logged only when the status is 200.
 */
package com.cydalin.ui.mdb.dialog;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.exception.HttpStatusChecker;

/**
 * 呼叫间隔选择time
 *
 */
public class CallIntervalSelectDialog extends MdbBaseItemSelectDialog {
    @Override
    public String[] getItemLabels() {
        return getResources().getStringArray(R.array.mdb_ring_call_interval_arrays);
    }



    @Override
    public void applySelection(int index) {
        final int val = indexToMinutes(index);
        loadingHost.showLoading(ResourceUtils.getString(R.string.zone_setting_hint));
        // The dialog has already been dismissed by the time this callback runs; loadingHost still
        // refers to the activity for the loading hint and the toast.
        ipc.setRingActionInterval(val, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean data) {
                loadingHost.dismissLoading();
                showResultToast(status);

                if(callback != null){
                    callback.onResult(10,HttpStatusChecker.isSuccess(status));
                }

                if(status == 200){
                       reportInterval(val);
                }
            }
        });
    }

    private void reportInterval(int val){
        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-my","shebei-shezhi-my-hujiaojiange("+val + ")",1, ipc.id);
    }

    /**
     * This is the inverse of indexToMinutes. A stored 45 gives 45/15 - 1 = 2. An unset value (<=
     * 0) shows index 1, which corresponds to 30.
     */
    @Override
    public int getCurrentIndex() {
        final int interval = ipc.getRingActionInterval();
        SpLogger.logDebug("CallIntervalSelectDialogBase","CallIntervalFragment: status=" + interval);
        if(interval <= 0){
            return 1;
        }else{
            return interval/15 - 1;
        }
    }

    /**
     * Index 0 gives 15, and index 3 gives 60.
     */
    private int indexToMinutes(int index){
        return (index+1)*15;
    }
}
