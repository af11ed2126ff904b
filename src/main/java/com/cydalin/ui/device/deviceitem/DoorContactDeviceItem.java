/*
 * Door-contact sensor entry: it turns the sensor's switch_state into an icon and a grid label,
 * asks for battery status, and onShowControlPage opens the generic device detail page. The icon
 * reads status fetched from DeviceCenter by device id. The label parses the status string its
 * caller passes in.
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
import com.cydalin.spotmau.dev.door.bean.DoorStatusResPayload;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.bean.DeviceItem;

public class DoorContactDeviceItem extends DeviceItem {
    public DoorContactDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }

    @Override
    public int  getDeviceIcon(DeviceBase device, boolean isOnline) {
        // When isOnline is false the off icon stays. When the device is online but not remotely
        // connected, the offline icon is used.
        int resId = R.drawable.device_icon_sensor_off;
        if (isOnline) {
            if (device.isRemoteConnected()) {
                String  payload = DeviceCenter.getInstance().getDeviceInfo(device.id);
                DoorStatusResPayload doorPayload = (DoorStatusResPayload) device.transformRealTimeStatus(payload);
                if (doorPayload != null) {
                    // switch_state 1 gives the on icon, 0 keeps the off icon, and any other value,
                    // say 2, shows the offline icon. A null payload keeps the off icon.
                    int doorStatus = doorPayload.switch_state;
                    if(doorStatus == 1){
                        resId = R.drawable.device_icon_sensor_on;
                    }else if(doorStatus != 0){
                        resId = R.drawable.device_icon_sensor_offline;
                    }
                }
            } else {
                resId = R.drawable.device_icon_sensor_offline;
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

        // The string is passed to the device without an empty check. When the payload is null, the
        // view keeps whatever the base call set.
        DoorStatusResPayload dp = (DoorStatusResPayload)device.transformRealTimeStatus(status);
        if (dp != null) {
            textView.setVisibility(View.VISIBLE);
            // Only switch_state 1 shows a label; every other value hides the view.
            if(dp.switch_state == 1){
                textView.setTextColor(ResourceUtils.getColor(R.color.tab_list_alert_text_color));
                if (isLeft) {
                    textView.setBackgroundResource(R.drawable.shape_solid_status_normal_right);
                } else {
                    textView.setBackgroundResource(R.drawable.shape_solid_status_normal_left);
                }
                textView.setText(ResourceUtils.getString(R.string.switch_on));
            }else{
                textView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showStatus(TextView textView, CategoryType ctagory, String status, boolean isLeft) {
        // The base showStatus is not called here, so the grid label alone sets this view.
        showGridStatus(textView, status, isLeft);
    }
}
