/*
 * Adapts a smart door device to the device list by choosing its icon and the short status labels
 * shown in list and grid cells. Each status string is parsed by the device's
 * transformRealTimeStatus into a LockStatus. ls == 1 selects the "on" icon and the open hint, and
 * fs == 1 selects the freeze label. Tapping the item opens the device detail page.
 */
package com.cydalin.ui.doorlock.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.dev.lock.model.LockStatus;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.bean.DeviceItem;

public class DoorLockStatusItem extends DeviceItem {

    public DoorLockStatusItem(DeviceBase device, Context context) {
        super(device, context);
    }

    /**
     * For grid icons, a remote-connected or sleeping lock is judged by its stored status: ls == 1
     * gives the "on" icon, and any other value or a failed parse gives "off". Any other lock gets
     * the offline icon. Non-grid icons are always "off".
     */
    public int getDoorIcon(SmartDoorDevice dev, boolean isGridIcon) {
        int resId;
        if (isGridIcon) {
            if (dev.isRemoteConnected() || dev.isSleep()) {
                // Reads the status DeviceCenter holds for this id, not the string that is passed
                // to showGridStatus.
                LockStatus st = (LockStatus) dev.transformRealTimeStatus(DeviceCenter.getInstance().getDeviceInfo(dev.id));
                if (st != null && st.ls == 1) {
                    resId = R.drawable.device_icon_door_on;
                } else {
                    resId = R.drawable.device_icon_door_off;
                }
            } else {
                resId = R.drawable.device_icon_door_offline;
            }
        } else {
            resId = R.drawable.device_icon_door_off;
        }
        return resId;

    }

    @Override
    public int getDeviceIcon(DeviceBase dev, boolean isGridIcon) {
        // The cast requires every device handed to this item to be a SmartDoorDevice; any other
        // type throws ClassCastException.
        return getDoorIcon((SmartDoorDevice) dev, isGridIcon);

    }

    @Override
    public boolean onShowControlPage(Context fromContext) {
        AppNavigator.openDeviceDetail(fromContext, device.id, -1);
        return true;
    }

    @Override
    public void showGridStatus(TextView commStatus, String simpleStatus, boolean isGridStatus) {
        // The base class draws first, and this method then overrides the label. fs == 1 shows the
        // freeze text in the offline color, using a right-side background for grid cells and a
        // left-side one for list rows. Any other fs hides the label. A failed parse leaves the
        // base output as it is and only writes a log line.
        super.showGridStatus(commStatus, simpleStatus, isGridStatus);
        LockStatus doorStatus = (LockStatus) device.transformRealTimeStatus(simpleStatus);
        if (doorStatus != null) {
            SpLogger.logDebug("FamilyDevicesHelper", doorStatus.toString());
            commStatus.setVisibility(View.VISIBLE);
            if (doorStatus.fs == 1) {
                commStatus.setTextColor(ResourceUtils.getColor(R.color.public_color_text_offline));
                commStatus.setText(ResourceUtils.getString(R.string.doorlock_mode_freeze));
                if (isGridStatus)
                    commStatus.setBackgroundResource(R.drawable.shape_solid_offline_right);
                else
                    commStatus.setBackgroundResource(R.drawable.shape_solid_offline_left);
            } else {
                commStatus.setVisibility(View.GONE);
            }
        } else {
            SpLogger.logDebug("FamilyDevicesHelper", "doorStatus == null, dev == " + device.getDeviceConnectState(AdapterType.Remote));
        }

    }

    @Override
    public void showStatus(TextView lastEventView, CategoryType cat, String status, boolean isGridStatus) {
        super.showStatus(lastEventView, cat, status, isGridStatus);
        // An empty or null status leaves the base output untouched. Among parsed statuses, only ls
        // == 1 changes the view, showing the open hint. Other ls values keep whatever the base
        // class set.
        if (!TextUtils.isEmpty(status)) {

            LockStatus doorStatus = (LockStatus) device.transformRealTimeStatus(status);
            if (doorStatus != null) {
                if (doorStatus.ls == 1) {
                    lastEventView.setVisibility(View.VISIBLE);
                    lastEventView.setTextColor(ResourceUtils.getColor(R.color.tab_list_alert_text_color));
                    if (isGridStatus)
                        lastEventView.setBackgroundResource(R.drawable.shape_solid_status_normal_right);
                    else
                        lastEventView.setBackgroundResource(R.drawable.shape_solid_status_normal_left);
                    lastEventView.setText(ResourceUtils.getString(R.string.doorlock_open_hint));
                }
            }
        }
    }

    @Override
    public boolean needShowBatteryStatus() {
        // Returns false for every door lock item.
        return false;
    }
}
