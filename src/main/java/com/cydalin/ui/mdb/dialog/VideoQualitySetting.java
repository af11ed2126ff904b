/*
 * Sets the device's video resolution from a three-entry list of super, high and standard. Usage is
 * reported after an exact 200. The labels depend on the class of the object returned by
 * resetFragmentFlags(). Both the request and the opening selection go through getQualityLevel,
 * which turns an index into a VideoQualityLevel ordinal.
 */
package com.cydalin.ui.mdb.dialog;

import android.os.Bundle;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.device.IpcSpDeviceV3;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.mdb.VideoQualityLevel;

public class VideoQualitySetting extends MdbBaseItemSelectDialog {


    @Override
    public String[] getItemLabels() {
        // Checked in order: MdbIpcDevice uses mdb_video_mode_status, IpcSpDeviceV3 and IPCPlayer
        // use ipc_video_mode, and any other object gets null.
        if(resetFragmentFlags() instanceof MdbIpcDevice)
            return getResources().getStringArray(R.array.mdb_video_mode_status);
        else if(resetFragmentFlags() instanceof IpcSpDeviceV3)
            return getResources().getStringArray(R.array.ipc_video_mode);
        else if(resetFragmentFlags() instanceof IPCPlayer)
            return getResources().getStringArray(R.array.ipc_video_mode);
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void applySelection(final int selIndex) {
        loadingHost.showLoading(ResourceUtils.getString(R.string.zone_setting_hint));
        // Sends the ordinal rather than the index; for example, index 0 sends SUPER.ordinal().
        ipc.setResol(getQualityLevel(selIndex), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int httpStatus, Boolean result) {
                loadingHost.dismissLoading();
                showResultToast(httpStatus);
                if (callback != null) {

                    // Code 0 and the success flag go to the callback.
                    callback.onResult(0, HttpStatusChecker.isSuccess(httpStatus));
                }
                if(httpStatus == 200){
                    trackQuality(selIndex);
                }
            }
        });
    }

    private void trackQuality(int selIndex){
        String button_id;
        // Index 0 and any out-of-range index share the "chaoqing" id.
        switch (selIndex) {
            case 0:
                button_id = "shebei-shezhi-my-chaoqing";
                break;
            case 1:
                button_id = "shebei-shezhi-my-gaoqing";
                break;
            case 2:
                button_id = "shebei-shezhi-my-biaoqing";
                break;
            default:
                button_id = "shebei-shezhi-my-chaoqing";
                break;
        }
        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-my", button_id , 1, ipc.id);
    }

    /**
     * Index 0 gives SUPER, 1 gives HEIGHT, and 2 or any other index gives STANDARD, each as its
     * ordinal.
     */
    public int getQualityLevel(int selIndex){
        switch (selIndex) {
            case 0:
                return VideoQualityLevel.SUPER.ordinal();
            case 1:
                return VideoQualityLevel.HEIGHT.ordinal();
            case 2:
                return VideoQualityLevel.STANDARD.ordinal();
            default:
                return VideoQualityLevel.STANDARD.ordinal();
        }
    }

    @Override
    public int getCurrentIndex() {
        // The stored resolution goes through the same mapping as a list index; for example, a
        // stored 2 yields STANDARD.ordinal().
        return getQualityLevel(ipc.getResol());
    }


}
