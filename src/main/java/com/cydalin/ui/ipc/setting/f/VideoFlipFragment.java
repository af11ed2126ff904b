/*
 * Two-option picture flip setting that takes one of two paths depending on the device type. For
 * IpcSpDeviceV3, the choice is saved as the video_flip attribute and the current row is read from
 * getRecordMode. For IPCPlayer, it sends reqFlip, reads the current row from the IpcDetailInfo
 * flipType, and finishes the activity when the request answers. Other device types show row 0 and
 * only report usage.
 */
package com.cydalin.ui.ipc.setting.f;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.dev.ipc.IPCFlipType;
import com.cydalin.spotmau.dev.ipc.bean.IpcDetailInfo;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.device.IpcSpDeviceV3;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

public class VideoFlipFragment extends BaseSelectFragment {
    /**
     * Stored by getPlayerFlipIndex when info is an IpcDetailInfo. The reqFlip callback writes to
     * it, so the player path relies on getPlayerFlipIndex having stored it first.
     */
    private IpcDetailInfo flipConfig;

    @Override
    public int getSelectedIndex() {
        if (getDevice() instanceof IpcSpDeviceV3) {
            return getFlipStatus();
        } else if (getDevice() instanceof IPCPlayer) {
            return getPlayerFlipIndex();
        }
        return 0;
    }

    @Override
    public void onItemSelected(int position) {
        if (getDevice() instanceof IpcSpDeviceV3) {
            saveAttrs(buildAttributes(position), null);
        } else if (getDevice() instanceof IPCPlayer) {
            // Row 0 becomes flip type 0 and row 1 becomes 3; the value is cast to a byte for
            // IPCFlipType.valueOf.
            applyFlipType(IPCFlipType.valueOf((byte) toFlipType(position)));
        }

        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-sxj", getAnalyticsKey(position), 1, getDevice().id);
    }

    @Override
    public String getTitleText() {
        return "摄像机画面";
    }

    @Override
    public String[] getItems() {
        return getResources().getStringArray(R.array.ipc_setting_flip_mode);
    }

    @Override
    public String[] getDescriptions() {
        return null;
    }


    public List<Attr> buildAttributes(int position) {
        List<Attr> attrs = new ArrayList<>();
        if (getDevice() instanceof IpcSpDeviceV3) {
            attrs.add(new Attr("video_flip", toFlipType(position)));
        }

        return attrs;
    }

    public int getPlayerFlipIndex() { // 获取翻转状态为0，或者获取失败，返回0

        if (getDevice() != null && getDevice().info != null && getDevice().info instanceof IpcDetailInfo) {
            this.flipConfig = (IpcDetailInfo) getDevice().info;
            // FlipNone is row 0; every other flip type is shown as row 1.
            switch (flipConfig.flipType) {
                case FlipNone:
                    return 0;
                default:
                    return 1;
            }
        }

        return 0;
    }

    public int toFlipType(int position) {
        switch (position) {
            case 0:
                return 0;
            case 1:
                // Positions other than 0 and 1 fall through to 0, the same as row 0.
                return (byte) 3;
        }

        return 0;
    }

    public int getFlipStatus() {
        int status = getDevice().getRecordMode();
        SpLogger.logDebug("VideoFlipSelectFragment", "getFlipStatus: status=" + status);
        // Mirrors toFlipType: 3 is row 1, and 0 or any other value is row 0.
        switch (status) {
            case 0:
                status = 0;
                break;
            case 3:
                status = 1;
                break;
            default:
                status = 0;
                break;
        }
        return status;
    }

    private void applyFlipType(final IPCFlipType flipType) {
        // Returns before the loading dialog when checkOnline is false, so the activity stays open.
        if (!checkOnline()) {
            return;
        }

        activity.showLoading(ResourceUtils.getString(R.string.ipc_record_setting_progress_msg));
        getDevice().reqFlip(flipType, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean aBoolean) {
                SpLogger.logVerbose("VideoFlipSelectFragment", "flip is success:" + aBoolean);
                // flipType is updated locally only on success, but the dialog is dismissed and the
                // activity finished either way.
                if (aBoolean) {
                    flipConfig.flipType = flipType;
                }
                activity.dismissLoading();
                activity.finish();
            }
        });
    }

    private String getAnalyticsKey(int position) {
        return position == 0 ? "shebei-shezhi-sxj-huamianzz" : "shebei-shezhi-sxj-huamiandz";
    }
}
