/*
 * Infrared body-sensor entry: it maps the payload's value field to an icon and to a presence
 * label, asks for battery status, and onShowControlPage opens the generic device detail page. The
 * icon reads status from DeviceCenter by device id. The label parses the string passed by the
 * caller.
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
import com.cydalin.spotmau.dev.sensor.bean.DetectStatusPayload;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.bean.DeviceItem;

public class InfraredSensorDeviceItem extends DeviceItem {
    public InfraredSensorDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }

    @Override
    public int getDeviceIcon(DeviceBase device, boolean isOnline) {
        // The off icon is the default and is kept when isOnline is false. When the device is
        // online but not remotely connected, the offline icon is used.
        int resId = R.drawable.device_icon_infrareddetector_off;
        if (isOnline) {
            if (device.isRemoteConnected()) {
                String payload = DeviceCenter.getInstance().getDeviceInfo(device.id);
                DetectStatusPayload checkStatus = (DetectStatusPayload) device.transformRealTimeStatus(payload);
                if (checkStatus != null) {
                    // value 1 gives the on icon, 0 keeps the off icon, and any other value, e.g.
                    // 2, gives the offline icon. A null payload keeps the off icon.
                    int value =   checkStatus.value;
                    if(value == 1){
                        resId = R.drawable.device_icon_infrareddetector_on;
                    }else if(value != 0){
                        resId = R.drawable.device_icon_infrareddetector_offline;
                    }
                }
            } else {
                resId = R.drawable.device_icon_infrareddetector_offline;
            }
        }
        return resId;
    }

    @Override
    public boolean onShowControlPage(Context context) {
        AppNavigator.openDeviceDetail(context, device.id, -1);
        return true;
    }

    @Override
    public boolean needShowBatteryStatus() {
        return true;
    }

    @Override
    public void showGridStatus(TextView textView, String status, boolean isLeft) {
        super.showGridStatus(textView, status, isLeft);

        // There is no empty check on status here, and a null payload leaves the view as the base
        // call left it.
        DetectStatusPayload dp = (DetectStatusPayload) device.transformRealTimeStatus(status);
        if (dp != null) {

            textView.setVisibility(View.VISIBLE);
            // Only value 1 shows the presence label; any other value hides the view.
            if (dp.value == 1) {
                textView.setTextColor(ResourceUtils.getColor(R.color.tab_list_alert_text_color));
                if (isLeft) {
                    textView.setBackgroundResource(R.drawable.shape_solid_status_normal_right);
                } else {
                    textView.setBackgroundResource(R.drawable.shape_solid_status_normal_left);
                }
                textView.setText(ResourceUtils.getString(R.string.device_body_sensor_status_somebody_txt));
            } else {
                textView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void showStatus(TextView textView, CategoryType ctagory, String status, boolean isLeft) {
        super.showStatus(textView, ctagory, status, isLeft);
        // The base status runs first, so this label decides the final state of the view.
        showGridStatus(textView, status, isLeft);
    }
}
