/*
 * Maps each device category to three drawable ids: the icon for an online device, the icon for an
 * offline one and the icon in the add-device list. Lookup goes through getDeviceIcon, which scans
 * the constants in declaration order and returns the one whose category matches, with Unknown as
 * the fallback. DeviceNavIcon builds on this lookup, so a category missing here falls to the
 * sensor-style icons there as well. Several categories share drawables, such as the two lock kinds
 * and the four doorbell kinds.
 */
package com.cydalin.ui.device.bean;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;

/**
 * Icons of each device category: the normal (online) icon, the offline icon and the icon of the
 * add-device list.
 */
public enum DeviceIcon {

    /**
     * Each constant names a different category, so getDeviceIcon finds at most one match and the
     * declaration order does not change its result.
     */
    CentralBox(CategoryType.CentralBox, R.drawable.device_icon_gateway_on, R.drawable.device_icon_gateway_offline, R.drawable.device_add_gateway_n),
    SensorDoorContact(CategoryType.SensorDoorContact, R.drawable.device_icon_sensor_on, R.drawable.device_icon_sensor_offline, R.drawable.device_add_sensor_n),
    WaterSensor(CategoryType.WaterSensor, R.drawable.device_icon_waterdetector_on, R.drawable.device_icon_waterdetector_offline, R.drawable.device_add_waterdetector_n),
    SensorInfrared(CategoryType.SensorInfrared, R.drawable.device_icon_infrareddetector_on, R.drawable.device_icon_infrareddetector_offline, R.drawable.device_add_infrareddetector_n),
    SmokeSensor(CategoryType.SmokeSensor, R.drawable.device_icon_smokedetector_on, R.drawable.device_icon_smokedetector_offline, R.drawable.device_add_smokedetector_n),
    /**
     * Temperature-humidity reuses the generic sensor add icon, even though it has its own online
     * and offline icons.
     */
    SensorTemperHumidity(CategoryType.SensorTemperHumidity, R.drawable.device_icon_temperhumidity_on, R.drawable.device_icon_temperhumidity_offline, R.drawable.device_add_sensor_n),
    GasSensor(CategoryType.GasSensor, R.drawable.device_icon_gasdetector_on, R.drawable.device_icon_gasdetector_offline, R.drawable.device_add_gasdetector_n),
    Outlet(CategoryType.Outlet, R.drawable.device_icon_socket_on, R.drawable.device_icon_socket_offline, R.drawable.device_add_socket_n),
    Switcher(CategoryType.Switcher, R.drawable.device_icon_switch_on, R.drawable.device_icon_switch_offline, R.drawable.device_add_switch_n),
    DoorLock(CategoryType.DoorLock, R.drawable.device_icon_locker_on, R.drawable.device_icon_locker_offline, R.drawable.device_add_locker_n),
    /**
     * DoorLockYW shares every drawable with DoorLock, and DoorbellYW shares every drawable with
     * Doorbell. MDB and MdbYW use the doorbell online and offline icons but have their own add
     * icon.
     */
    DoorLockYW(CategoryType.DoorLockYW, R.drawable.device_icon_locker_on, R.drawable.device_icon_locker_offline, R.drawable.device_add_locker_n),
    IPC(CategoryType.IPC, R.drawable.device_icon_ipcamera_on, R.drawable.device_icon_ipcamera_offline, R.drawable.device_add_ipcamera_n),
    Doorbell(CategoryType.Doorbell, R.drawable.device_icon_doorbell_on, R.drawable.device_icon_doorbell_offline, R.drawable.device_add_doorbell_n),
    DoorbellYW(CategoryType.DoorbellYW, R.drawable.device_icon_doorbell_on, R.drawable.device_icon_doorbell_offline, R.drawable.device_add_doorbell_n),
    MDB(CategoryType.MDB, R.drawable.device_icon_doorbell_on, R.drawable.device_icon_doorbell_offline, R.drawable.device_add_tsdoorbell_n),
    MdbYW(CategoryType.MdbYW, R.drawable.device_icon_doorbell_on, R.drawable.device_icon_doorbell_offline, R.drawable.device_add_tsdoorbell_n),
    Curtain(CategoryType.Curtain, R.drawable.device_icon_curtain_on, R.drawable.device_icon_curtain_offline, R.drawable.device_add_curtain_n),
    LedLight(CategoryType.LedLight, R.drawable.device_icon_led_on, R.drawable.device_icon_led_offline, R.drawable.device_add_led_n),
    SmartDoor(CategoryType.SmartDoor, R.drawable.device_icon_smartdoor_on, R.drawable.device_icon_smartdoor_offline, R.drawable.device_add_door_n),
    /**
     * Unknown uses the same three drawables as SensorDoorContact, so an unmatched category looks
     * like a door contact in every place.
     */
    Unknown(CategoryType.Unknown, R.drawable.device_icon_sensor_on, R.drawable.device_icon_sensor_offline, R.drawable.device_add_sensor_n);

    /**
     * Public finals set once per constant; oflineId holds the offline icon.
     */
    public final CategoryType category;
    public final int normalId;
    public final int oflineId;
    public final int addId;

    DeviceIcon(CategoryType category, int normalId, int oflineId, int addId) {
        this.category = category;
        this.normalId = normalId;
        this.oflineId = oflineId;
        this.addId = addId;
    }

    /**
     * A category without its own icons, or null, gets the Unknown icons, so this never returns
     * null.
     */
    public static DeviceIcon getDeviceIcon(CategoryType category) {
        // A linear scan over all twenty constants on each call.
        for (DeviceIcon icon : values()) {
            if (icon.category == category) {
                return icon;
            }
        }
        return Unknown;
    }
}
