/*
 * Smoke detector entry: it chooses the normal, offline or alarm icon, shows a warning label when
 * the payload's smas field is 1, and asks for battery status to be shown. The icon reads status
 * from DeviceCenter by device id. The grid label parses the string passed in.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.sensor.bean.SmokeStatusPayload;
import com.cydalin.ui.device.adapter.DeviceAdapterUtils;
import com.cydalin.ui.device.bean.DeviceItem;

public class SmokeSensorDeviceItem extends DeviceItem {
    public SmokeSensorDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }

    @Override
    public int getDeviceIcon(DeviceBase device, boolean isOnline) {
        if(isOnline){

            // When isOnline is false this block is skipped and the normal icon is returned. An
            // offline device gets the offline icon even if the payload holds an alarm.
            boolean offline = DeviceAdapterUtils.isOffline(device);
            if (offline) {
                return R.drawable.device_icon_smokedetector_offline;
            }

            String realTimeStatus = DeviceCenter.getInstance().getDeviceInfo(device.id);
            SmokeStatusPayload sp = (SmokeStatusPayload)device.transformRealTimeStatus(realTimeStatus);
            if (sp != null) {
                // Only smas equal to 1 is an alarm; a null payload or any other value keeps the
                // normal icon.
                if(sp.smas == 1){
                    return R.drawable.device_icon_smokedetector_deviant;
                }
            }
        }

        return R.drawable.device_icon_smokedetector_on;
    }

    @Override
    public boolean needShowBatteryStatus() {
        return true;
    }

    @Override
    public void showGridStatus(TextView textView, String status, boolean isLeft) {
        super.showGridStatus(textView, status, isLeft);

        SmokeStatusPayload sp = (SmokeStatusPayload)device.transformRealTimeStatus(status);
        // A null payload leaves the view as the base call left it. Otherwise smas 1 shows the
        // warning on a danger background shaped for the cell side, and anything else hides the
        // view.
        if (sp != null) {
            // 是否有异常信息
            if (sp.smas == 1) {
                textView.setVisibility(View.VISIBLE);
                textView.setTextColor(ResourceUtils.getColor(R.color.tab_list_alert_text_color));
                if (isLeft) {
                    textView.setBackgroundResource(R.drawable.shape_solid_danger_right);
                } else {
                    textView.setBackgroundResource(R.drawable.shape_solid_danger_left);
                }

                textView.setText(ResourceUtils.getString(R.string.sensor_warning));
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showStatus(TextView textView, CategoryType ctagory, String status, boolean isLeft) {
        super.showStatus(textView, ctagory, status, isLeft);
        // The grid label runs after the base status, so it has the last word on the shared view.
        showGridStatus(textView, status, isLeft);
    }
}
