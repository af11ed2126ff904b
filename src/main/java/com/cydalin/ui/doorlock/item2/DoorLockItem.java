/*
 * Backs the device-list entry for door locks: it picks the lock icon and fills a status label from
 * the lock's real-time status string. getLockIcon, showGridStatus and showStatus each parse that
 * string into a DoorLockStatus through transformRealTimeStatus and test its fields in a fixed
 * priority. Opening the control page goes to the device detail screen, and battery status is
 * always shown.
 */
package com.cydalin.ui.doorlock.item2;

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
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.bean.DeviceItem;

public class DoorLockItem extends DeviceItem {

    public DoorLockItem(DeviceBase device, Context context) {
        super(device, context);
    }

    /**
     * 门锁显示图标
     */
    public int getLockIcon(DoorLock doorLock, boolean deviceOn) {
        if (deviceOn) {
            // 门锁在线处理
            if (doorLock.isBLEConnected()
                    || doorLock.isRemoteConnected()
                    || doorLock.isSleep()) {
                // The status is read from DeviceCenter by device id, not passed in by the caller.
                String rtStr = DeviceCenter.getInstance().getDeviceInfo(doorLock.id);
                DoorLockStatus lockStatus = (DoorLockStatus) doorLock.transformRealTimeStatus(rtStr);
                if (lockStatus != null) {
                    if (!doorLock.isProduct2005Or2006() && lockStatus.always_open == 1) {
                        return R.drawable.device_icon_locker_deviant;
                    } else if (lockStatus.lock_state == 1) {
                        return R.drawable.device_icon_locker_on;
                    }
                }
            } else {
                // 默认门锁不在线
                return R.drawable.device_icon_locker_offline;
            }
        }
        return R.drawable.device_icon_locker_off;
    }

    @Override
    public int getDeviceIcon(DeviceBase dev, boolean deviceOn) {
        return getLockIcon((DoorLock) dev, deviceOn);
    }

    @Override
    public boolean onShowControlPage(Context context) {
        AppNavigator.openDeviceDetail(context, device.id, -1);
        return true;
    }

    @Override
    public void showGridStatus(TextView tvStatus, String rtStr, boolean showLine) {
        // super runs first, so the branches below replace the text, colour and background it set;
        // with a null status, the label stays as super left it.
        super.showGridStatus(tvStatus, rtStr, showLine);

        DoorLockStatus doorLockStatus = (DoorLockStatus) device
                .transformRealTimeStatus(rtStr);
        if (doorLockStatus != null) {

            SpLogger.logDebug("FamilyDevicesHelper", doorLockStatus.toString());

            tvStatus.setVisibility(View.VISIBLE);

            // 模式调整完成，已休眠(隔绝模式=2)
            // 门锁处理(门锁常开、门锁处于断开网络隔绝模式)
            DoorLock lock = (DoorLock) device;
            // always_open is checked before freeze, so always_open 1 with freeze 1 shows the
            // always-open alert; showLine picks the _right background shape, otherwise the _left
            // one.
            if (! lock.isProduct2005Or2006() && doorLockStatus.always_open == 1) {
                // 显示已开告警
                tvStatus.setTextColor(ResourceUtils
                        .getColor(R.color.tab_list_alert_text_color));
                tvStatus.setText(ResourceUtils
                        .getString(R.string.doorlock_alwayopen_hint));
                if (showLine) {
                    tvStatus.setBackgroundResource(R.drawable.shape_solid_danger_right);
                } else {
                    tvStatus.setBackgroundResource(R.drawable.shape_solid_danger_left);
                }
            } else if (doorLockStatus.freeze == 1) {
                // 显示冷冻模式离线
                tvStatus.setTextColor(ResourceUtils
                        .getColor(R.color.public_color_text_offline));
                tvStatus.setText(ResourceUtils
                        .getString(R.string.doorlock_mode_freeze));
                if (showLine) {
                    tvStatus.setBackgroundResource(R.drawable.shape_solid_offline_right);
                } else {
                    tvStatus.setBackgroundResource(R.drawable.shape_solid_offline_left);
                }
            } else {
                // Any mode other than 0 or 2 hides the label; for example, mode 1 with freeze 0
                // and always_open 0 shows nothing.
                if (doorLockStatus.mode == 0) {// 切换模式
                    // 显示离线
                    tvStatus.setTextColor(ResourceUtils
                            .getColor(R.color.public_color_text_offline));
                    tvStatus.setText(ResourceUtils
                            .getString(R.string.doorlock_mode_switching));
                    if (showLine) {
                        tvStatus.setBackgroundResource(R.drawable.shape_solid_offline_right);
                    } else {
                        tvStatus.setBackgroundResource(R.drawable.shape_solid_offline_left);
                    }
                } else if (doorLockStatus.mode == 2) {// 隔绝模式
                    // 显示休眠
                    tvStatus.setTextColor(ResourceUtils
                            .getColor(R.color.public_color_text_power_saving));
                    tvStatus.setText(ResourceUtils
                            .getString(R.string.doorlock_conversation));
                    if (showLine) {
                        tvStatus.setBackgroundResource(R.drawable.shape_solid_power_save_right);
                    } else {
                        tvStatus.setBackgroundResource(R.drawable.shape_solid_power_save_left);
                    }
                } else {
                    // 非切换模式不显示标签
                    tvStatus.setVisibility(View.GONE);
                }
            }
        } else {
            SpLogger.logDebug("FamilyDevicesHelper", "doorStatus == null, dev == "
                    + device.getDeviceConnectState(AdapterType.Remote));
        }
    }

    @Override
    public void showStatus(TextView tvStatus, CategoryType type, String rtStatus, boolean showLine) {
        // The label changes only when rtStatus is non-empty, parses, and has lock_state 1;
        // always_open and the product check play no part here, and otherwise super's result
        // stands.
        super.showStatus(tvStatus, type, rtStatus, showLine);
        if (! TextUtils.isEmpty(rtStatus)) {
            DoorLockStatus doorLockStatus = (DoorLockStatus) device.transformRealTimeStatus(rtStatus);
            if (doorLockStatus != null) {
                if (doorLockStatus.lock_state == 1) {
                    // 显示已开告警
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setTextColor(ResourceUtils.getColor(R.color.tab_list_alert_text_color));
                    if (showLine) {
                        tvStatus.setBackgroundResource(R.drawable.shape_solid_status_normal_right);
                    } else {
                        tvStatus.setBackgroundResource(R.drawable.shape_solid_status_normal_left);
                    }
                    tvStatus.setText(ResourceUtils.getString(R.string.doorlock_open_hint));
                }
            }
        }
    }

    /**
     * 门锁需要显示电量
     */
    @Override
    public boolean needShowBatteryStatus() {
        return true;
    }
}
