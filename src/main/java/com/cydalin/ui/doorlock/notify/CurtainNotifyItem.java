/*
 * Shows a curtain device as a notification widget item and operates it from there. The constructor
 * casts the device to Curtain and calls refresh. refresh reads the real-time status and writes the
 * device name and a state icon into the shared RemoteViews, at the ids the WidgetItem holds.
 * onClick checks the device, its remote connection and its status, then sends a position based on
 * close_per and shows a toast with the result.
 */
package com.cydalin.ui.doorlock.notify;

import android.content.Context;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.curtain.payload.CurtainStatusPayload;

public class CurtainNotifyItem extends NotifyItem {
    Curtain curtain;

    /**
     * Maps each curtain type to its normal, open and offline drawables. The constructor takes them
     * in the order normal, open, offline, which differs from the field order.
     */
    enum CurtainIcon {
        LeftOpen(Curtain.CurtainType.LeftOpen, R.drawable.widget_icon_curtainleft_offline, R.drawable.widget_icon_curtainleft_on, R.drawable.widget_icon_curtainleft_offline),
        RightOpen(Curtain.CurtainType.RightOpen, R.drawable.widget_icon_curtainright_offline, R.drawable.widget_icon_curtainright_on, R.drawable.widget_icon_curtainright_offline),
        UpDownOpen(Curtain.CurtainType.UpDownOpen, R.drawable.widget_icon_curtainup_off, R.drawable.widget_icon_curtainup_on, R.drawable.widget_icon_curtainup_offline),
        LROpen(Curtain.CurtainType.LROpen, R.drawable.widget_icon_curtain_off, R.drawable.widget_icon_curtaindouble_on, R.drawable.widget_icon_curtaindouble_offline),;

        public final Curtain.CurtainType type;
        public final int normalId;  // 普通状态
        public final int oflineId;  // 离线状态
        public final int openId;    // 开启状态

        CurtainIcon(Curtain.CurtainType type, int normalId, int openId, int offlineId) {
            this.type = type;
            this.normalId = normalId;
            this.oflineId = offlineId;
            this.openId = openId;
        }

        /**
         * 获取设备原生图标
         *
         * @param type 设备类型
         */
        public static CurtainIcon getDeviceIcon(Curtain.CurtainType type) {
            // A type with no matching entry, null included, falls back to LROpen.
            CurtainIcon typeItems[] = CurtainIcon.values();
            for (CurtainIcon typeItem : typeItems) {
                if (typeItem.type == type)
                    return typeItem;
            }
            return LROpen;
        }
    }

    public CurtainNotifyItem(Context context, LockNotifyManager.WidgetItem listener, RemoteViews views, DeviceBase newStatus) {
        super(context, listener, views);
        curtain = (Curtain) newStatus;
        refresh();

    }

    /**
     * Holds the last status read by refresh or onClick; each of them overwrites it.
     */
    private CurtainStatusPayload curtainStatus = null;

    @Override
    public void onClick() {
        // 窗帘
        if (curtain == null) {
            Toast.makeText(context, R.string.global_invalid_device, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!curtain.isRemoteConnected()) {
            Toast.makeText(context, R.string.device_offline, Toast.LENGTH_SHORT).show();
            return;
        }

        curtainStatus = (CurtainStatusPayload) curtain.transformRealTimeStatus(curtain.getRealTimeStatus());
        // With no real-time status nothing is sent; only a toast is shown.
        if (curtainStatus == null) {
            Toast.makeText(context, R.string.home_dev_no_status, Toast.LENGTH_SHORT).show();
            return;
        }
        // A close_per of exactly 100 calls openCurtain; any other value, such as 40, calls
        // closeCurtain.
        if (curtainStatus.close_per == 100) {
            //打开窗帘
            openCurtain();
        } else {
            //关闭窗帘
            closeCurtain();
        }
    }


    private void sendClosePercent(final int percent) {
        // The position sent is 100 minus percent: openCurtain passes 100 and sends 0, and
        // closeCurtain passes 0 and sends 100.
        curtain.setPosition(100 - percent, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean isSucceed) {
                SpLogger.logDebug("CurtainNotifyItem", "close:status=" + status);
                // Only status 200 counts as success; the isSucceed flag is not read.
                if (status == 200) {

                    Toast.makeText(context, R.string.curtain_progress_succeed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.curtain_progress_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void closeCurtain() {
        sendClosePercent(0);
    }

    private void openCurtain() {
        sendClosePercent(100);
    }

    public void refresh() {
        // The status may be null here, in which case resolveIcon picks the offline icon.
        curtainStatus = (CurtainStatusPayload) curtain.transformRealTimeStatus(curtain.getRealTimeStatus());
        // This only changes the RemoteViews object passed to the constructor; nothing here
        // publishes it.
        views.setTextViewText(listener.textId, curtain.name);
        views.setImageViewResource(listener.iconId, resolveIcon(curtainStatus));
    }


    /**
     * 根据设备状态获取图标
     */
    private int resolveIcon(CurtainStatusPayload newStatus) {
        CurtainIcon deviceIcon = CurtainIcon.getDeviceIcon(curtain.getCurtainType());
        // Offline, or no status, gives the offline icon. Otherwise a close_per of 100 gives
        // normalId, and any other value, such as 40, gives openId.
        if (!curtain.isRemoteConnected() || newStatus == null) {
            return deviceIcon.oflineId;
        } else {

            return newStatus.close_per == 100 ? deviceIcon.normalId : deviceIcon.openId;
        }
    }

    @Override
    public boolean isClickable() {
        // Reports this item as not clickable.
        return false;
    }
}
