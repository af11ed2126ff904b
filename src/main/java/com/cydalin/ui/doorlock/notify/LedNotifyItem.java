/*
 * Shows an LED light as a notification widget item. The constructor casts the device to
 * LedLightDevice and calls refresh. refresh writes the name and an icon, picked from the product
 * id and the on/off status, into the RemoteViews. onClick checks the device, its remote connection
 * and its status, then toggleLight sends a query and reports the outcome by toast.
 */
package com.cydalin.ui.doorlock.notify;

import android.content.Context;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.light.LedLightDevice;
import com.cydalin.spotmau.dev.light.payload.LedLightStatus;

public class LedNotifyItem extends NotifyItem {
    private LedLightDevice ledDevice;

    public LedNotifyItem(Context context, LockNotifyManager.WidgetItem listener, RemoteViews views, DeviceBase newStatus) {
        super(context, listener, views);
        ledDevice = (LedLightDevice) newStatus;

        refresh();
    }

    private LedLightStatus ledStatus;

    /**
     * Maps product ids to drawables. LedRope2 reuses the LedRope images, and the constructor
     * arguments run in the order normal, open, offline.
     */
    enum LedIcon {
        LedLight(2800, R.drawable.widget_icon_colorlight_off, R.drawable.widget_icon_colorlight_on, R.drawable.widget_icon_colorlight_offline),
        LedWhite(2801, R.drawable.widget_icon_sunlight_off, R.drawable.widget_icon_sunlight_on, R.drawable.widget_icon_sunlight_offline),
        LedRope(2802, R.drawable.widget_icon_colorrope_off, R.drawable.widget_icon_colorrope_on, R.drawable.widget_icon_colorrope_offline),
        LedRope2(2803, R.drawable.widget_icon_colorrope_off, R.drawable.widget_icon_colorrope_on, R.drawable.widget_icon_colorrope_offline),;
        public final int productId;
        public final int normalId;  // 普通状态
        public final int oflineId;  // 离线状态
        public final int openId;    // 开启状态

        LedIcon(int productId, int normalId, int openId, int offlineId) {
            this.productId = productId;
            this.normalId = normalId;
            this.oflineId = offlineId;
            this.openId = openId;
        }

        /**
         * 获取设备原生图标
         *
         * @param productId 设备类型
         */
        public static LedIcon getDeviceIcon(int productId) {
            // An unknown product id falls back to LedLight.
            LedIcon typeItems[] = LedIcon.values();
            for (LedIcon typeItem : typeItems) {
                if (typeItem.productId == productId)
                    return typeItem;
            }
            return LedLight;
        }
    }

    @Override
    public void onClick() {
        // 灯光
        if (ledDevice == null) {
            Toast.makeText(context, R.string.global_invalid_device, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!ledDevice.isRemoteConnected()) {
            Toast.makeText(context, R.string.device_offline, Toast.LENGTH_SHORT).show();
            return;
        }

        // The status is read fresh here instead of reusing the one from refresh; a null status
        // stops the click with a toast.
        ledStatus = (LedLightStatus) ledDevice.transformRealTimeStatus(ledDevice.getRealTimeStatus());
        if (ledStatus == null) {
            Toast.makeText(context, R.string.home_dev_no_status, Toast.LENGTH_SHORT).show();
            return;
        }
        toggleLight(ledStatus);
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    public void refresh() {
        ledStatus = (LedLightStatus) ledDevice.transformRealTimeStatus(ledDevice.getRealTimeStatus());
        views.setTextViewText(listener.textId, ledDevice.name);
        views.setImageViewResource(listener.iconId, resolveIcon(ledStatus));
    }

    /**
     * 根据设备状态获取图标
     */
    private int resolveIcon(LedLightStatus newStatus) {
        LedIcon deviceIcon = LedIcon.getDeviceIcon(ledDevice.productId);
        // 1:开灯
        boolean isLight = newStatus != null && newStatus.status == 1;
        // Disconnection takes priority over status. Otherwise only status 1 gives the open icon,
        // and a null or any other status gives the normal one.
        return ledDevice.isRemoteDisconnected() ? deviceIcon.oflineId : (isLight ? deviceIcon.openId : deviceIcon.normalId);
    }

    private void toggleLight(LedLightStatus lightStatus) {
        // This loading toast appears before the result callback's toast.
        Toast.makeText(context, R.string.home_dev_switcher_open_loading, Toast.LENGTH_SHORT).show();
        // value is 1 only when status is 1; any other status, such as 0 or 2, gives 0.
        int value = lightStatus.status != 1 ? 0 : 1;

        ResultCallback<Boolean> queryCallback = new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean isSucceed) {
                if (status == 200) {
                    Toast.makeText(context, R.string.home_dev_action_suc, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.home_dev_action_fail, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // With value 1 the device runs queryStatus, otherwise queryMode. Both share one callback,
        // in which only status 200 counts as success.
        if (value != 0) {
            ledDevice.queryStatus(queryCallback);
        } else {
            ledDevice.queryMode(queryCallback);
        }
    }
}
