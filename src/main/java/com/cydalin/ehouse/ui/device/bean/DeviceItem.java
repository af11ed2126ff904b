/*
 * Wraps a Device for list display with selection, battery, status string and connection-state
 * fields. Static helpers ask the DeviceCenter singleton about a device's connection, and the
 * constructor copies the center's cached status string.
 */
package com.cydalin.ehouse.ui.device.bean;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.DeviceEvent;
import com.cydalin.common.util.Logger;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;

/** 列表页设备数据封装 */
public class DeviceItem {
    public static enum ItemState {
        ItemStateWaiting, ItemStateDisconnected, ItemStateConnected
    }

    private static final String TAG = "DeviceItem";

    /**
     * The low and normal markers for batteryQuantity; every item starts at normal.
     */
    public static final int QUANTITY_BATTERY_LOW = 1;
    public static final int QUANTITY_BATTERY_NORMAL = 100;

    /**
     * 转化设备连接状态
     */
    public static ItemState convertItemState(Device dev) {
        // Returns disconnected when there is no event or the state is Disconnected, and waiting
        // for Waiting. Any other state counts as connected only when the event carries a device,
        // and as waiting otherwise.
        ItemState state = ItemState.ItemStateDisconnected;
        DeviceEvent de = DeviceCenter.getInstance().getDeviceEvent(dev);
        if (null == de) {
            return ItemState.ItemStateDisconnected;
        }
        DeviceConnectState dcs = de.getConnectState();
        switch (dcs) {
            case Waiting:
                return ItemState.ItemStateWaiting;
            case Disconnected:
                return ItemState.ItemStateDisconnected;
            default:
                return de.device == null ? ItemState.ItemStateWaiting : ItemState.ItemStateConnected;
        }
    }

    /**
     * True only when the center reports exactly Connected. The state is fetched twice: once for
     * the log and once for the result.
     */
    public static boolean getDeviceConnectState(Device dev) {
        Logger.debug(TAG, "getDeviceConnectState:dev=" + DeviceCenter.getInstance().getConnectState(dev));
        return DeviceConnectState.Connected.equals(DeviceCenter.getInstance().getConnectState(dev));
    }

    // 低电量关联参数
    public int batteryQuantity = QUANTITY_BATTERY_NORMAL;
    // 设备实体
    public Device device;
    // 选择状态
    public boolean selected;
    // 状态数据
    public String status = null;
    // item状态
    public ItemState state;

    /**
     * device must be non-null because its id is read to look up the cached status.
     */
    public DeviceItem(Device device) {
        this.device = device;
        batteryQuantity = QUANTITY_BATTERY_NORMAL;
        status = DeviceCenter.getInstance().getDeviceStatus(device.id);
    }
}
