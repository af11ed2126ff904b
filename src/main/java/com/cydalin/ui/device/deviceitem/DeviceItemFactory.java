/*
 * Chooses the DeviceItem subclass for a device by switching on its category and hands the device
 * and context unchanged to the chosen constructor. Every branch builds a new item, so the result
 * is never null. Several categories share one class, and categories without a case get
 * DefaultDeviceItem.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.doorlock.item2.DoorLockItem;
import com.cydalin.ui.doorlock.item.DoorLockStatusItem;
import com.cydalin.ui.device.bean.DeviceItem;

public class DeviceItemFactory {

    public static DeviceItem create(DeviceBase device , Context context){

        DeviceItem deviceItem = null;

        // Switching on the enum dereferences both device and its category, so a null for either
        // throws NullPointerException before any item is built.
        switch (device.category){

            case CentralBox:
                deviceItem = new CentralBoxDeviceItem(device, context);
                break;
            case Switcher:
                deviceItem = new SwitcherDeviceItem(device, context);
                break;
            case Outlet:
                deviceItem = new OutletDeviceItem(device, context);
                break;
            case SensorDoorContact:
                deviceItem = new DoorContactDeviceItem(device, context);
                break;
            case WaterSensor:
                deviceItem = new WaterDetectorItem(device, context);
                break;
            case GasSensor:
                deviceItem = new GasSensorDeviceItem(device, context);
                break;
            case SensorInfrared:
                deviceItem = new InfraredSensorDeviceItem(device, context);
                break;
            case SmokeSensor:
                deviceItem = new SmokeSensorDeviceItem(device, context);
                break;
            case SensorTemperHumidity:
                deviceItem = new TemperHumidityDeviceItem(device, context);
                break;
            // Both door lock categories share DoorLockItem.
            case DoorLock:
            case DoorLockYW:
                deviceItem = new DoorLockItem(device , context);
                break;
            // MDB and IPC share IpcDeviceItem, which checks in onShowControlPage whether the
            // device can be monitored.
            case MDB:
            case IPC:
                deviceItem = new IpcDeviceItem(device, context);
                break;
            case Curtain:
                deviceItem = new CurtainDeviceItem(device, context);
                break;
            case LedLight:
                deviceItem = new LedLightDeviceItem(device, context);
                break;
            // SmartDoor maps to a status item from the doorlock item package, not to DoorLockItem.
            case SmartDoor:
                deviceItem = new DoorLockStatusItem(device, context);
                break;
            // Any category not listed above lands here.
            default:
                deviceItem = new DefaultDeviceItem(device , context);
                break;
        }

        return deviceItem;
    }
}
