/*
 * Holds one Bluetooth LE scan result (signal strength, name and MAC) and lets it be passed between
 * components as a Parcelable. Identity is the MAC alone, because equals and hashCode ignore the
 * name and RSSI, so a hash set keeps one entry per address. The parcel layout is a one-element int
 * array followed by a three-slot string array, and the private Parcel constructor reads them back
 * in that same order.
 */
package com.cydalin.spotmau.communication.bluetooth.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BLEDevice implements Parcelable {

    private int rssi;
    private String deviceName;
    private String mac;


    public static Creator<BLEDevice> getCREATOR() {
        return CREATOR;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals a BLEDevice.
        if (obj != null && BLEDevice.class == obj.getClass()) {
            final BLEDevice dev = (BLEDevice) obj;
            return this.mac.equals(dev.mac);
        }

        return false;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public int hashCode() {
        return this.mac.hashCode();
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "BLEDevice{" +
                "deviceName='" + deviceName + '\'' +
                ", mac='" + mac + '\'' +
                ", rssi=" + rssi +
                '}';
    }

    public static final Parcelable.Creator<BLEDevice> CREATOR = new Parcelable.Creator<BLEDevice>() {

        @Override
        public BLEDevice createFromParcel(Parcel source) {
            return new BLEDevice(source);
        }

        @Override
        public BLEDevice[] newArray(int size) {
            return new BLEDevice[size];
        }
    };

    /**
     * 将类的数据写入外部提供的Parcel中
     *
     * @param dest  对象被写入的Parcel
     * @param flags 对象如何被写入的附加标志（0或PARCELABLE_WRITE_RETURN_VALUE）
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reader has to allocate exactly one slot, because Parcel.readIntArray requires the
        // destination length to match the length that was written.
        int[] rssi = new int[]{this.rssi};
        dest.writeIntArray(rssi);      //向该Parcel中写入rssi的值

        // The third slot is always written as null; the reader allocates three slots to match and
        // ignores the last one.
        String[] deviceInfo = new String[]{deviceName, mac, null};
        dest.writeStringArray(deviceInfo);     //向该Parcel中写入deviceName，mac的值
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private BLEDevice(Parcel src) {
        int[] rssi = new int[1];
        src.readIntArray(rssi);      //从该Parcel中读取数据保存在rssi中
        setRssi(rssi[0]);             //为rssi属性赋值

        String[] deviceInfo = new String[3];
        src.readStringArray(deviceInfo);    //从该Parcel中读取数据保存在deviceName,mac中
        setDeviceName(deviceInfo[0]);
        setMac(deviceInfo[1]);
    }

    public BLEDevice() {
    }
}
