package com.cydalin.spotmau.bluetooth.core.util;

/**
 * Reads BLE advertisement records.
 */
public class BleFrameUtil {

    /**
     * Walks the length-type-data structures of a scan record and returns the data of the first
     * one of the given AD type (255 is manufacturer specific data), or null when there is none or
     * the record is cut short.
     */
    public static byte[] parseAdvertiseData(short type, byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + length >= scanRecord.length) {
                return null;
            }
            int adType = scanRecord[i + 1] & 0xFF;
            if (adType == type) {
                byte[] data = new byte[length - 1];
                System.arraycopy(scanRecord, i + 2, data, 0, data.length);
                return data;
            }
            i += length + 1;
        }
        return null;
    }
}
