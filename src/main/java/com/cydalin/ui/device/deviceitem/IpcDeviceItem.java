/*
 * Camera entry used for both the MDB and IPC categories. onShowControlPage opens the monitor
 * screen only for devices IpcManager accepts as monitor devices. Both status methods show a
 * power-saving label when the device is a BaseIPC reporting isLiveReady. The status string passed
 * in is not read, so the label depends only on the device object.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.bean.DeviceItem;

public class IpcDeviceItem extends DeviceItem {
    public IpcDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }

    @Override
    public boolean onShowControlPage(Context context) {
        // Rejected devices get a short toast and false, so the caller learns the page did not
        // open.
        if (!IpcManager.isMonitorDevice(device)) {
            Toast.makeText(context, R.string.ipc_error_hint, Toast.LENGTH_SHORT).show();
            return false;
        }
        AppNavigator.openIpcMonitor(context, this.device);
        return true;
    }

    @Override
    public void showGridStatus(TextView textView, String status, boolean isLeft) {
        super.showGridStatus(textView, status, isLeft);
        // The instanceof test lets any device that is not a BaseIPC take the hidden branch instead
        // of failing the cast.
        if ((this.device instanceof BaseIPC) && ((BaseIPC) this.device).isLiveReady()) {
            textView.setText(ResourceUtils.getString(R.string.dev_status_power_saving));
            textView.setVisibility(View.VISIBLE);

            // A left cell gets the right-shaped power-save background and a right cell the
            // left-shaped one.
            if (isLeft) {
                textView.setBackgroundResource(R.drawable.shape_solid_power_save_right);
            } else {
                textView.setBackgroundResource(R.drawable.shape_solid_power_save_left);
            }

            textView.setTextColor(ResourceUtils.getColor(R.color.public_color_text_power_saving));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showStatus(TextView textView, CategoryType ctagory, String status, boolean isLeft) {
        super.showStatus(textView, ctagory, status, isLeft);
        // Same test and styling as showGridStatus, applied after the base status so it sets the
        // final text and visibility.
        if ((this.device instanceof BaseIPC) && ((BaseIPC) this.device).isLiveReady()) {

            textView.setText(ResourceUtils.getString(R.string.dev_status_power_saving));
            textView.setVisibility(View.VISIBLE);

            if (isLeft) {
                textView.setBackgroundResource(R.drawable.shape_solid_power_save_right);
            } else {
                textView.setBackgroundResource(R.drawable.shape_solid_power_save_left);
            }

            textView.setTextColor(ResourceUtils.getColor(R.color.public_color_text_power_saving));
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
