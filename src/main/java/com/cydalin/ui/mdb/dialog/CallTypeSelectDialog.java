/*
 * Picker for the IPC's talkback (call type) setting. The chosen index is sent to setTalkback as it
 * is, and the host is told the result as type 14.
 */
package com.cydalin.ui.mdb.dialog;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.exception.HttpStatusChecker;

/**
 * 呼叫类型选择
 */
public class CallTypeSelectDialog extends MdbBaseItemSelectDialog {
    @Override
    public String[] getItemLabels() {
        String[] arrays;
        arrays = ResourceUtils.getStringArray(R.array.mdb_mdb_call_type_arry);
        return arrays;
    }

    @Override
    public void applySelection(int index) {
            loadingHost.showLoading(ResourceUtils.getString(R.string.zone_setting_hint));
            ipc.setTalkback(index, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int status, Boolean data) {
                    loadingHost.dismissLoading();
                    showResultToast(status);
                    if (callback != null) {
                        callback.onResult(14, HttpStatusChecker.isSuccess(status));
                    }
                }
            });
    }

    /**
     * A stored -1 shows the first item; any other value is used directly as the picker index.
     */
    @Override
    public int getCurrentIndex() {
        int current;

            current = ipc.getTalkback();
            if(current == -1){
                current = 0;
            }

        return current;
    }
}
