/*
 * Mutable record for a device found while scanning: the device, its signal and power, whether
 * another family already has it, and that family user's phone.
 */
package com.cydalin.ui.device.bean;

import com.cydalin.spotmau.coredev.hal.DeviceBase;

/**
 * 扫描的设备
 */

public class ScanDeviceItem {
    public static final String TAG = "c";

    // 设备
    private DeviceBase device;
    // 信号
    private int signal = 100;
    // 电池电量
    private int power;
    // 是否别的家庭已存在
    private boolean inOtherFamily;
    // 所在别的家庭的用户
    private String userPhone;


    public DeviceBase getDevice() {
        return device;
    }

    public int getPower() {
        return power;
    }

    public int getSignal() {
        return signal;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public boolean isInOtherFamily() {
        return inOtherFamily;
    }


    public void setDevice(DeviceBase device) {
        this.device = device;
    }

    public void setInOtherFamily(boolean inOtherFamily) {
        this.inOtherFamily = inOtherFamily;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    @Override
    public String toString() {
        // Prints all five fields, with the device rendered by its own toString.
        return "ScanDeviceItem{" +
                "device=" + device +
                ", signal=" + signal +
                ", power=" + power +
                ", inOtherFamily=" + inOtherFamily +
                ", userPhone='" + userPhone + '\'' +
                '}';
    }
}
