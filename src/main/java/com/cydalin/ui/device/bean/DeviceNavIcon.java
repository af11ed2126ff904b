/*
 * Chooses the unselected and selected navigation drawables for a device category. getDeviceNavIcon
 * first maps the category through DeviceIcon.getDeviceIcon, so an unknown or null category arrives
 * as Unknown. It then switches on that constant and builds a new immutable pair. Categories that
 * share icons in DeviceIcon are grouped under one case here too.
 */
package com.cydalin.ui.device.bean;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;

/**
 * Icon pair of the device navigation strip: the grey icon for a device that is not selected and
 * the coloured one for the selected device, each with the word of the device's kind on it (the
 * strip shows no names).
 */
public class DeviceNavIcon {

    /**
     * normalId is the unselected icon; selected holds the selected icon's drawable id, not a flag.
     */
    public final int normalId;
    public final int selected;

    /**
     * Private, so pairs come only from getDeviceNavIcon, which creates a new pair on each call and
     * caches nothing.
     */
    private DeviceNavIcon(int normalId, int selected) {
        this.normalId = normalId;
        this.selected = selected;
    }

    public static DeviceNavIcon getDeviceNavIcon(CategoryType category) {
        // Switching on the DeviceIcon instead of the raw category means any category that
        // DeviceIcon does not list becomes Unknown and takes the default branch.
        switch (DeviceIcon.getDeviceIcon(category)) {
            case CentralBox:
                return new DeviceNavIcon(R.drawable.device_nav_gateway_n, R.drawable.device_nav_gateway_s);
            case WaterSensor:
                return new DeviceNavIcon(R.drawable.device_nav_waterdetector_n, R.drawable.device_nav_waterdetector_s);
            case SensorInfrared:
                return new DeviceNavIcon(R.drawable.device_nav_infrareddetector_n, R.drawable.device_nav_infrareddetector_s);
            case SmokeSensor:
                return new DeviceNavIcon(R.drawable.device_nav_smokedetector_n, R.drawable.device_nav_smokedetector_s);
            case SensorTemperHumidity:
                return new DeviceNavIcon(R.drawable.device_nav_temperhumidity_n, R.drawable.device_nav_temperhumidity_s);
            case GasSensor:
                return new DeviceNavIcon(R.drawable.device_nav_gasdetector_n, R.drawable.device_nav_gasdetector_s);
            case Outlet:
                return new DeviceNavIcon(R.drawable.device_nav_socket_n, R.drawable.device_nav_socket_s);
            case Switcher:
                return new DeviceNavIcon(R.drawable.device_nav_switch_n, R.drawable.device_nav_switch_s);
            case DoorLock:
            case DoorLockYW:
                return new DeviceNavIcon(R.drawable.device_nav_locker_n, R.drawable.device_nav_locker_s);
            case IPC:
                return new DeviceNavIcon(R.drawable.device_nav_ipcamera_n, R.drawable.device_nav_ipcamera_s);
            case Doorbell:
            case DoorbellYW:
            // MDB and MdbYW share the plain doorbell pair here, although DeviceIcon gives them a
            // distinct add icon.
            case MDB:
            case MdbYW:
                return new DeviceNavIcon(R.drawable.device_nav_doorbell_n, R.drawable.device_nav_doorbell_s);
            case Curtain:
                return new DeviceNavIcon(R.drawable.device_nav_curtain_n, R.drawable.device_nav_curtain_s);
            case LedLight:
                return new DeviceNavIcon(R.drawable.device_nav_led_n, R.drawable.device_nav_led_s);
            case SmartDoor:
                return new DeviceNavIcon(R.drawable.device_nav_smartdoor_n, R.drawable.device_nav_smartdoor_s);
            default: // door contacts and devices of no known kind, as DeviceIcon shows them
                return new DeviceNavIcon(R.drawable.device_nav_sensor_n, R.drawable.device_nav_sensor_s);
        }
    }
}
