/*
 * Binds one device row in the device list and handles its clicks. The constructor looks up the
 * child views and wires three gestures: the settings area opens device settings, a tap on the
 * status area opens the device page, and a long press opens the action menu. bind sets the row
 * margins from its position. bindDevice first resets every indicator to a default, because holders
 * are reused across rows, and then applies the online state, door-lock status, battery, signal and
 * Bluetooth/sleep icons. The item field is written on each bind and read by all listeners and by
 * the async upgrade callback.
 */
package com.cydalin.ui.device.tab;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.firmware.DevUpgradeManager;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.ota.bean.DevUpgradeData;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.dev.light.LedLightDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.bean.DeviceItem;
import com.cydalin.ui.device.view.DeviceActionMenu;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.ui.room.util.RoomUtils;

/**
 * 设备列表 item
 */
public class DeviceItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context context;
    public ConstraintLayout settingLayout;
    public LinearLayout statusLayout;
    /**
     * Row currently bound. The listeners and the upgrade callback act on whatever device was bound
     * most recently.
     */
    private DeviceItem item;


    private DeviceIconView deviceIcon;
    private TextView nameText;
    private TextView lowBatteryText;
    private TextView statusText;
    private ImageView batteryIcon;
    private ImageView wifiIcon;
    private ImageView bluetoothIcon;
    private View upgradeIcon;
    private View sleepIcon;
    private View savePowerIcon;
    private TextView lockStatusText;
    /**
     * Created on first use and reused for later long presses on this holder.
     */
    private DeviceActionMenu popupMenu;

    public DeviceItemViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        deviceIcon = itemView.findViewById(R.id.device_icon);
        nameText = itemView.findViewById(R.id.text_name);
        lowBatteryText = itemView.findViewById(R.id.low_battery);
        statusText = itemView.findViewById(R.id.text_status);
        lockStatusText = itemView.findViewById(R.id.text_lock_status);
        batteryIcon = itemView.findViewById(R.id.image_battery);
        wifiIcon = itemView.findViewById(R.id.image_wifi);
        upgradeIcon = itemView.findViewById(R.id.image_upgrade);
        savePowerIcon = itemView.findViewById(R.id.image_save_power);
        bluetoothIcon = itemView.findViewById(R.id.image_bluetooth);
        sleepIcon = itemView.findViewById(R.id.image_sleep);
        settingLayout = itemView.findViewById(R.id.ll_setting);
        statusLayout = itemView.findViewById(R.id.ll_device_status);

        if (settingLayout != null) {
            settingLayout.setOnClickListener(this);
        }

        //进入设备详情界面
        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder can be tapped before any bind, or for an item without a device.
                if (null == item || null == item.device) {
                    return;
                }
                // LED lights have their own page; other devices open the generic detail page with
                // -1.
                if (item.device instanceof LedLightDevice) {
                    AppNavigator.openLedLight(context, item.device.id);
                } else {
                    AppNavigator.openDeviceDetail(context, item.device.id, -1);
                }
                UsageReporter.reportAppBehavior("sb", "sb-caokong", "sb-caokong", 1, item.device.id);
            }
        });

        // 长按设备更换布局
        statusLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The popup is attempted for any user, but the long press reports the event as
                // consumed only when the user is the family head.
                showLayoutPopup();
                return FamilyStorage.isFamilyHead();
            }
        });
    }

    @Override
    public void onClick(View v) {
        openSettings(v);
        // Reports the settings-entry usage after navigating.
        UsageReporter.reportAppBehavior("sb", "sb-shezhi", "sb-shezhi", 1, item.device.id);

    }

    private void updateDoorLockStatus() {
        // Only called on the online branch. statusText is hidden first, so it stays gone unless
        // the always-open case below shows it.
        if (item.device instanceof DoorLock) {
            statusText.setVisibility(View.GONE);
            DoorLockStatus status = (DoorLockStatus) item.device.transformRealTimeStatus(item.device.getRealTimeStatus());
            if (status != null) {
                // Always-open is shown only for locks where isProduct2005Or2006 is false.
                if (!((DoorLock) item.device).isProduct2005Or2006()) {
                    // 常开状态
                    if (status.always_open == 1) {
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setBackgroundResource(R.drawable.shape_solid_danger_right);
                        statusText.setText(R.string.doorlock_always_open_status);
                        statusText.setTextColor(context.getResources().getColor(R.color.tab_list_alert_text_color));
                    }
                }

                // Freeze takes priority over mode 0 ("switching"). Mode 2 separately shows the
                // power-saving icon.
                if (status.freeze == 1) {
                    lockStatusText.setVisibility(View.VISIBLE);
                    lockStatusText.setBackgroundResource(R.drawable.shape_solid_offline_right);
                    lockStatusText.setText(R.string.doorlock_mode_freeze);
                    lockStatusText.setTextColor(context.getResources().getColor(R.color.public_color_text_offline));
                } else if (status.mode == 0) {
                    lockStatusText.setVisibility(View.VISIBLE);
                    lockStatusText.setBackgroundResource(R.drawable.shape_solid_offline_right);
                    lockStatusText.setText(R.string.doorlock_mode_switching);
                    lockStatusText.setTextColor(context.getResources().getColor(R.color.public_color_text_offline));
                }

                if (status.mode == 2) {
                    savePowerIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 添加设备适配器设置边距
     *
     * @param deviceItem
     * @param isFirst
     * @param isLast
     */
    public void bind(DeviceItem deviceItem, boolean isFirst, boolean isLast) {
        // Items without a device are skipped entirely, so nothing is rebound and no margins are
        // set.
        if (deviceItem.device == null) {
            return;
        }
        bindDevice(deviceItem);
        // x16 is the outer list margin; x8 is the gap between rows.
        int x16 = (int) context.getResources().getDimension(R.dimen.public_list_margin);
        int x8 = (int) context.getResources().getDimension(R.dimen.device_list_item_interval);
        // Copies the current params, keeping the left and right margins and replacing only the top
        // and bottom ones.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemView.getLayoutParams());
        // Single item (first and last): the isFirst branch gives top x16, bottom 0. Last of
        // several: top x8, bottom x16. Middle rows: top x8, bottom 0.
        if (isLast && !isFirst) {
            params.setMargins(params.leftMargin, x8, params.rightMargin, x16);
        } else if (isFirst) {
            params.setMargins(params.leftMargin, x16, params.rightMargin, 0);
        } else {
            params.setMargins(params.leftMargin, x8, params.rightMargin, 0);
        }
        itemView.setLayoutParams(params);
    }

    private void bindDevice(final DeviceItem item) {
        this.item = item;

        deviceIcon.setShowStatus(true);
        deviceIcon.setIconByDevice(item.device);
        nameText.setText(this.item.getDeviceName(item.device));

        // 隐藏升级icon，查询到需要升级时再显示
        upgradeIcon.setVisibility(View.GONE);
        // The lookup may answer after this holder has been rebound to another device, which is why
        // the callback checks the id.
        DevUpgradeManager.getInstance().getUpgradeInfo(item.device.id, new ResultCallback<DevUpgradeData>() {
            @Override
            public void onResultCallback(int ret, DevUpgradeData data) {
                // Replies whose id differs from the device this holder currently shows are ignored.
                if (data == null || !data.getDevId().equals(DeviceItemViewHolder.this.item.device.id)) {
                    return;
                }
                upgradeIcon.setVisibility(data.isShouldUpgrade() ? View.VISIBLE : View.GONE);
            }
        });
        // Only the categories listed in hasBattery show the battery icon.
        if (hasBattery(item.device.category)) {
            batteryIcon.setVisibility(View.VISIBLE);
            batteryIcon.setImageResource(this.item.getBatteryIcon());
        } else {
            batteryIcon.setVisibility(View.GONE);
        }
        // These defaults clear whatever a previous bind left on this reused holder, before the
        // state-specific branches run.
        wifiIcon.setVisibility(View.VISIBLE);
        wifiIcon.setImageResource(this.item.getSignalIcon());
        savePowerIcon.setVisibility(View.GONE);
        lowBatteryText.setVisibility(View.GONE);

        sleepIcon.setVisibility(View.GONE);
        statusText.setVisibility(View.INVISIBLE);
        lockStatusText.setVisibility(View.GONE);

        SpLogger.logDebug("DeviceViewHolder", "adapter refresh online == " + this.item.isOnlineState() + ",dev == " + item.device.id);
        // Offline rows grey the name and show a white offline label. Online rows use the main
        // color, apply the door-lock badges and then let the item fill the status text.
        if (!this.item.isOnlineState()) {
            nameText.setTextColor(context.getResources().getColor(R.color.public_color_text_offline));
            statusText.setVisibility(View.VISIBLE);
            statusText.setBackgroundResource(R.drawable.shape_solid_offline_right);
            statusText.setText(R.string.device_list_offline);
            statusText.setTextColor(context.getResources().getColor(R.color.public_color_white));
        } else {
            nameText.setTextColor(context.getResources().getColor(R.color.public_color_main));
            updateDoorLockStatus();
            this.item.showStatus(statusText, item.device.category, item.device.getRealTimeStatus(), true);
        }

        // Only legacy-protocol door locks get the Bluetooth and sleep handling; every other device
        // hides the Bluetooth icon.
        if (item.device instanceof DoorLock && ((DoorLock) this.item.device).isLegacyProtocol()) {
            // Wi-Fi is hidden for Bluetooth-only locks.
            wifiIcon.setVisibility(((DoorLockV4) this.item.device).isOnlyBluetooth() ? View.GONE : View.VISIBLE);

            boolean isBleConnected = item.device.isBLEConnected();
            // 如果不是蓝牙锁，隐藏蓝牙图标
            if (item.device.isBluetoothLock()) {
                bluetoothIcon.setVisibility(View.VISIBLE);
            } else {
                bluetoothIcon.setVisibility(View.GONE);
            }
            // The image is chosen from the connection state even when the icon was just hidden.
            bluetoothIcon.setImageResource(isBleConnected ? R.drawable.device_status_bluetooth_1 : R.drawable.device_status_bluetooth_offlone);
            if (!isBleConnected) { // 不在线，显示休眠图标
                // A sleeping lock shows only the sleep icon and hides the Bluetooth, battery and
                // Wi-Fi icons. When BLE is connected, the sleep icon keeps its reset GONE state.
                if (item.device.isSleep()) {
                    sleepIcon.setVisibility(View.VISIBLE);
                    bluetoothIcon.setVisibility(View.GONE);
                    batteryIcon.setVisibility(View.GONE);
                    wifiIcon.setVisibility(View.GONE);
                } else {
                    sleepIcon.setVisibility(View.GONE);
                }
            }
        } else {
            bluetoothIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Categories listed here return true and show the battery icon; all others return false.
     */
    private boolean hasBattery(com.cydalin.spotmau.coredev.hal.CategoryType type) {
        switch (type) {
            case SensorDoorContact:
            case SensorInfrared:
            case DoorLock:
            case DoorLockYW:
            case MDB:
            case WaterSensor:
            case SmokeSensor:
            case Doorbell:
            case DoorbellYW:
                return true;
            default:
                return false;
        }
    }

    /**
     * 弹出对话框
     */
    public void showLayoutPopup() {
        if (item == null || item.device == null) {
            return;
        }
        DeviceBase device = item.device;
        // Devices that RoomUtils does not treat as manageable get no menu and no usage report.
        if(!RoomUtils.isManageable(device)){
            return ;
        }
        showPopup(context, itemView);
        UsageReporter.reportAppBehavior("buju-shebei", "buju-shebei-changan", "buju-shebei-changan", 1, null);
    }

    private void showPopup(Context mContext, View mView) {
        // The holder's context is cast to Activity, so rows must be inflated with an Activity
        // context.
        if (popupMenu == null) {
            popupMenu = new DeviceActionMenu((Activity) mContext, DeviceActionMenu.CBOX_TYPE);
        }
        // The device is set on every show because the menu outlives rebinds of this holder.
        popupMenu.setDevice(item.device);
        popupMenu.showAtBottom(mView);
    }

    private void openSettings(View settingLayout) {
        AppNavigator.openDeviceSettings(context, item.device);
    }
}
