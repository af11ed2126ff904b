/*
 * Shows one smart door device as a widget entry. refresh reads the device's real-time status,
 * reduces it to a numeric code and writes the device name and a matching gate icon into the shared
 * RemoteViews. The constructor calls refresh, so the views are filled as soon as the item exists.
 */
package com.cydalin.ui.doorlock.notify;

import android.content.Context;
import android.widget.RemoteViews;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.dev.lock.model.LockStatus;

public class GateNotifyItem extends NotifyItem {

    private SmartDoorDevice device;
    private LockStatus gateStatus;

    public GateNotifyItem(Context context, LockNotifyManager.WidgetItem widgetItem, RemoteViews remoteViews, SmartDoorDevice device) {
        super(context, widgetItem, remoteViews);
        this.device = device;
        refresh();
    }

    /**
     * Returns 3 when the device is not remotely connected or has no status. A freeze value of 1
     * takes priority and returns 6. Otherwise ls 0 gives 1, ls 1 gives 2, and any other ls keeps
     * 3.
     */
    private int getGateStatusCode(LockStatus gateStatus) {
        int code = 3;
        if (device.isRemoteConnected() && gateStatus != null) {
            if (gateStatus.freeze == 1) {
                return 6;
            }
            if (gateStatus.ls == 0) {
                code = 1;
            } else if (gateStatus.ls == 1) {
                code = 2;
            }
        }
        return code;
    }


    public void refresh() {
        gateStatus = (LockStatus) device.transformRealTimeStatus(device.getRealTimeStatus());
        int statusCode = getGateStatusCode(gateStatus);

        views.setTextViewText(listener.textId, device.name);
        views.setImageViewResource(listener.iconId, getGateIconId(statusCode));
    }

    /**
     * Code 6, or any code outside 1 to 3, keeps the off icon that was set as the default.
     */
    private int getGateIconId(int code) {
        int id = R.drawable.widget_icon_gate_off;
        switch (code) {
            case 1:
                id = R.drawable.widget_icon_gate_off;
                break;
            case 2:
                id = R.drawable.widget_icon_gate_on;
                break;
            case 3:
                id = R.drawable.widget_icon_gate_offline;
            default:
                break;
        }
        return id;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void onClick() {

    }
}
