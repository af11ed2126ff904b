/*
 * Three-option night vision setting. Row 0 sets light_mode to 0, and rows 1 and 2 set light_status
 * to 1 or 0. The selected row is read back from the device's getHeight and getBitrate values. A
 * successful save of row 1 or 2 also sets light_mode to 1 on the device's IpcInfo.
 */
package com.cydalin.ui.ipc.setting.f;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.dev.ipc.bean.IpcInfo;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

public class NightViewFragment extends BaseSelectFragment {
    @Override
    public int getSelectedIndex() {
        return getNightViewStatus();
    }

    @Override
    public void onItemSelected(final int position) {
        saveAttrs(buildAttributes(position), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int i, Boolean aBoolean) {
                // Only a 200 result updates local state; any other code leaves info as it was.
                if (i != 200) {
                    return;
                }
                // Rows 1 and 2 send only light_status, so the local light_mode is set to 1 here;
                // row 0 leaves the local copy untouched.
                if (position != 0 && getDevice().info instanceof IpcInfo) {
                    ((IpcInfo) getDevice().info).light_mode = 1;
                }
            }
        });

        String reportType;
        switch (position) {
            case 0:
                reportType = "shebei-shezhi-sxj-yeshizidong";
                break;
            case 1:
                reportType = "shebei-shezhi-sxj-yeshichixu";
                break;
            default:
                reportType = "shebei-shezhi-sxj-yeshiguanbi";
                break;
        }
        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-sxj", reportType, 1, getDevice().id);
    }

    @Override
    public String getTitleText() {
        return "夜视功能";
    }

    @Override
    public String[] getItems() {
        return getResources().getStringArray(R.array.night_view_status);
    }

    @Override
    public String[] getDescriptions() {
        return getResources().getStringArray(R.array.night_view_info);
    }

    public List<Attr> buildAttributes(int position) {
        List<Attr> attrs = new ArrayList<>();
        // Row 0 sends light_mode with the position itself, which is 0. The other rows send only
        // light_status and leave the local light_mode to the callback in onItemSelected.
        if (position == 0) {
            attrs.add(new Attr("light_mode", position));
        } else if (position == 1) {
            attrs.add(new Attr("light_status", 1));
        } else {
            attrs.add(new Attr("light_status", 0));
        }
        return attrs;
    }

    public int getNightViewStatus() { // 获取夜视信息
        int lightModeStatus = getDevice().getHeight();
        SpLogger.logDebug("NightVisitorSelectFragm", "getNightViewStatus: lightMode=" + lightModeStatus);

        // Mode 0 is row 0. Mode 1 defers to the second value, where 0 gives row 2 and any other
        // value gives row 1. Every other mode also shows row 0. Example: mode 1 with value 5
        // returns 1.
        if (lightModeStatus == 0) {
            return 0;
        } else if (lightModeStatus == 1) {
            //<li><b>lightStatus:</b> 0：关闭，非0 ：开启</li>
            int lightStatus = getDevice().getBitrate();
            SpLogger.logDebug("NightVisitorSelectFragm", "getNightViewStatus: lightStatus=" + lightStatus);
            if (lightStatus == 0) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }
}
