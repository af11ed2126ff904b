/*
 * Presents a water detector in the device list: it picks the icon from connectivity and live
 * status, and turns the status text into a warning badge when the decoded payload reports wtss
 * equal to 1. Both paths decode a raw status string with the device's transformRealTimeStatus, so
 * for the same string the icon and the badge agree.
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
import com.cydalin.spotmau.dev.sensor.bean.WaterStatusPayload;
import com.cydalin.ui.device.adapter.DeviceAdapterUtils;
import com.cydalin.ui.device.bean.DeviceItem;

public class WaterDetectorItem extends DeviceItem {
    public WaterDetectorItem(DeviceBase device, Context context) {
        super(device, context);
    }

    @Override
    public int getDeviceIcon(DeviceBase device, boolean isMainMode) {
        // Starts from the normal icon. Outside main mode it is returned unchanged, whatever the
        // device state.
        int icon = R.drawable.device_icon_waterdetector_on;
        if (isMainMode) {
            if (DeviceAdapterUtils.isDeviceOffline(device)) {
                icon = R.drawable.device_icon_waterdetector_offline;
            } else {
                // Reads the raw status held for this device id and decodes it. A null decode, or
                // any wtss other than 1, keeps the normal icon.
                String status = DeviceCenter.getInstance().getDeviceInfo(device.id);
                WaterStatusPayload water = (WaterStatusPayload) device.transformRealTimeStatus(status);
                if (water != null && water.wtss == 1) {
                    icon = R.drawable.device_icon_waterdetector_deviant;
                }
            }
        }
        return icon;
    }

    @Override
    public void showGridStatus(TextView statusText, String status, boolean isLeft) {
        // The base class formats the text first. The code below changes it only when the payload
        // decodes, so a null payload leaves the base result in place.
        super.showGridStatus(statusText, status, isLeft);
        WaterStatusPayload water = (WaterStatusPayload) device.transformRealTimeStatus(status);
        if (water != null) {
            if (water.wtss == 1) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(ResourceUtils.getColor(R.color.tab_list_alert_text_color));
                // A left-hand cell gets the right-side danger shape, and a right-hand cell gets
                // the left-side one.
                if (isLeft) {
                    statusText.setBackgroundResource(R.drawable.shape_solid_danger_right);
                } else {
                    statusText.setBackgroundResource(R.drawable.shape_solid_danger_left);
                }
                statusText.setText(ResourceUtils.getString(R.string.sensor_warning));
            } else {
                statusText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showStatus(TextView statusText, CategoryType type, String status, boolean isLeft) {
        super.showStatus(statusText, type, status, isLeft);

        // Runs the grid logic after the base list formatting, so the leak warning, or hiding the
        // text, wins over whatever the base set.
        showGridStatus(statusText, status, isLeft);
    }

    @Override
    public boolean needShowBatteryStatus() {
        return true;
    }
}
