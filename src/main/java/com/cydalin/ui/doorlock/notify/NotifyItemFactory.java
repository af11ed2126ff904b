/*
 * Chooses the notification item class to build from the device's category.
 */
package com.cydalin.ui.doorlock.notify;

import android.content.Context;
import android.widget.RemoteViews;

import com.cydalin.spotmau.coredev.hal.DeviceBase;

public class NotifyItemFactory {

    public static NotifyItem create(Context context, LockNotifyManager.WidgetItem listener,
                                    RemoteViews views, DeviceBase newStatus) {
        NotifyItem item = null;
        // Only Outlet, Switcher, Curtain and LedLight are handled. Any other category returns
        // null, so the caller gets no item for it.
        switch (newStatus.category) {
            case Outlet:
                //插座
                item = new OutletNotifyItem(context, listener, views, newStatus);
                break;

            case Switcher:
                //开关
                item = new SwitchNotifyItem(context, listener, views, newStatus);
                break;

            case Curtain:
                // 窗帘
                item = new CurtainNotifyItem(context, listener, views, newStatus);
                break;

            case LedLight:
                // 灯光
                item = new LedNotifyItem(context, listener, views, newStatus);
                break;
        }
        return item;
    }
}
